// Stand-in for GeckoLib's AnimatableManager: the controllers of one animatable instance, by name in
// the order they were registered.
package software.bernie.geckolib.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import software.bernie.geckolib.animatable.GeoAnimatable;

public final class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    /**
     * Asks the animatable for its controllers, once for this instance.
     */
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(this.controllers);
    }

    /**
     * Runs every controller's handler once with the state, in registration order. What they set
     * must be named in animationNames, the animatable's animation file.
     */
    public void process(AnimationState<T> state, Set<String> animationNames) {
        for (AnimationController<T> controller : this.controllers.values()) controller.process(state, animationNames);
    }

    /**
     * Hands the animatable's controllers to the manager. Names must be unique.
     */
    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?> controller) {
            if (this.manager.controllers.containsKey(controller.getName()))
                throw new IllegalArgumentException("Duplicate animation controller " + controller.getName());
            ((Map) this.manager.controllers).put(controller.getName(), controller);
            return this;
        }
    }
}
