// Stand-in for GeckoLib's PlayState: what a controller's handler answers, keep playing or stop.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
