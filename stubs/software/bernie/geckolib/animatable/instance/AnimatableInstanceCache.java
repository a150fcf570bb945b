// Stand-in for GeckoLib's AnimatableInstanceCache: the animation state of one animatable object,
// one manager per instance id, its controllers registered when the manager is first asked for.
package software.bernie.geckolib.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

public final class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /**
     * The manager of an instance (an entity's id), created with its controllers on first use.
     */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long instanceId) {
        return (AnimatableManager<T>) this.managers.computeIfAbsent(instanceId, id -> new AnimatableManager<>(this.animatable));
    }
}
