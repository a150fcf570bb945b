// Stand-in for GeckoLib's Animation, kept for its loop types: how a stage of a raw animation ends.
package software.bernie.geckolib.animation;

public final class Animation {
    private Animation() {}

    /**
     * PLAY_ONCE ends the stage, HOLD_ON_LAST_FRAME stays on its last pose, LOOP starts it over.
     */
    public enum LoopType {
        PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP
    }
}
