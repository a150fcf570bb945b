// Stand-in for GeckoLib's AnimationController: a named track whose handler picks, on every render,
// the raw animation to play. It keeps the animation last set, when it started and how it blends, so
// what plays can be read. Animations carry no keyframes here, so nothing is interpolated.
package software.bernie.geckolib.animation;

import java.util.Set;

import software.bernie.geckolib.animatable.GeoAnimatable;

public final class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private int transitionLength;
    private Set<String> animationNames = Set.of();
    private RawAnimation current;
    private boolean resetForced;
    private double tick;
    private double startTick;
    private int startCount;

    /**
     * The transition is how many ticks the controller blends into a new animation.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Makes the next animation set start from its beginning, even if it is the one playing.
     */
    public void forceAnimationReset() {
        this.resetForced = true;
    }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public int getTransitionLength() {
        return this.transitionLength;
    }

    /**
     * The raw animation playing, or null while stopped.
     */
    public RawAnimation getCurrentRawAnimation() {
        return this.current;
    }

    /**
     * Ticks since the current animation started, as of the last render.
     */
    public double getAnimationTicks() {
        return this.tick - this.startTick;
    }

    /**
     * How many times an animation has started (or restarted) on this controller.
     */
    public int getStartCount() {
        return this.startCount;
    }

    /**
     * Runs the handler once. A STOP answer stops the controller, so the next animation set starts
     * fresh.
     */
    void process(AnimationState<T> state, Set<String> animationNames) {
        if (state.getAnimatable() != this.animatable) throw new IllegalStateException("Controller " + this.name + " run for another animatable");
        this.animationNames = animationNames;
        this.tick = state.getAnimationTick();
        state.setController(this);
        if (this.handler.handle(state) == PlayState.STOP) this.current = null;
        this.resetForced = false;
    }

    /**
     * Plays the raw animation. Every stage must be named in the animation file. It starts over when
     * it differs from the one playing or a reset was forced; otherwise it keeps running.
     */
    void setAnimation(RawAnimation animation) {
        for (RawAnimation.Stage stage : animation.getStageList()) {
            if (!this.animationNames.contains(stage.animationName()))
                throw new IllegalStateException("Controller " + this.name + " set animation " + stage.animationName() + ", which is not in the animation file");
        }
        if (this.resetForced || !animation.equals(this.current)) {
            this.current = animation;
            this.startTick = this.tick;
            this.startCount++;
        }
        this.resetForced = false;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
