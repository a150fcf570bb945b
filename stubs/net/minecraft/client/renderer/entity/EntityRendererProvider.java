// Stand-in for Minecraft's EntityRendererProvider: builds an entity type's renderer from the
// rendering context once the client is up.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * What a renderer may use while it is built: the baked model layers.
     */
    final class Context {
        /**
         * The part names of each vanilla layer the host knows, children of the layer's root.
         */
        private static final Map<ModelLayerLocation, List<String>> LAYERS = Map.of(
                ModelLayers.IRON_GOLEM, List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg"));

        /**
         * A fresh part tree for the layer, so renderers never share poses. Unknown layers fail.
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            List<String> names = LAYERS.get(layer);
            if (names == null) throw new IllegalArgumentException("No model for layer " + layer);
            Map<String, ModelPart> children = new LinkedHashMap<>();
            for (String name : names) children.put(name, new ModelPart(Map.of()));
            return new ModelPart(children);
        }
    }
}
