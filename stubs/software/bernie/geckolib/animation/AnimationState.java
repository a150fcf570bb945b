// Stand-in for GeckoLib's AnimationState: what a controller's handler sees on one render, i.e. the
// controller itself, whether the animatable moves, the partial tick and extra data by ticket.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTicket;

public final class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final boolean moving;
    private final double animationTick;
    private final Map<DataTicket<?>, Object> data = new HashMap<>();
    private AnimationController<T> controller;

    /**
     * The animation tick is the animatable's age in ticks plus the partial tick.
     */
    public AnimationState(T animatable, float partialTick, boolean moving, double animationTick) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.moving = moving;
        this.animationTick = animationTick;
    }

    T getAnimatable() {
        return this.animatable;
    }

    /**
     * The controller whose handler is running.
     */
    public AnimationController<T> getController() {
        if (this.controller == null) throw new IllegalStateException("No controller is running");
        return this.controller;
    }

    void setController(AnimationController<T> controller) {
        this.controller = controller;
    }

    public boolean isMoving() {
        return this.moving;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    double getAnimationTick() {
        return this.animationTick;
    }

    /**
     * Sets the running controller's animation and answers CONTINUE.
     */
    public PlayState setAndContinue(RawAnimation animation) {
        getController().setAnimation(animation);
        return PlayState.CONTINUE;
    }

    /**
     * The data stored under the ticket, or null.
     */
    public <D> D getData(DataTicket<D> ticket) {
        return ticket.type().cast(this.data.get(ticket));
    }

    public <D> void setData(DataTicket<D> ticket, D value) {
        this.data.put(ticket, value);
    }
}
