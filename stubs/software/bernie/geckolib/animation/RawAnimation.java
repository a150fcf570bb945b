// Stand-in for GeckoLib's RawAnimation: an ordered list of stages, each an animation name from the
// animatable's animation file with a loop type. Equal stages make equal raw animations.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, Animation.LoopType.PLAY_ONCE);
    }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        this.stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getStageList() {
        return Collections.unmodifiableList(this.stages);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(this.stages);
    }

    @Override
    public int hashCode() {
        return this.stages.hashCode();
    }

    /**
     * Stages joined by " then ", e.g. "animation.mechanical_dog.bite (play_once)".
     */
    @Override
    public String toString() {
        return this.stages.stream().map(Stage::toString).collect(Collectors.joining(" then "));
    }

    public record Stage(String animationName, Animation.LoopType loopType) {
        @Override
        public String toString() {
            return this.animationName + " (" + this.loopType.name().toLowerCase(Locale.ROOT) + ")";
        }
    }
}
