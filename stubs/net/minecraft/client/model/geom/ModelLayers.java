// Stand-in for Minecraft's ModelLayers: the vanilla layer ids the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation IRON_GOLEM = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("iron_golem"), "main");

    private ModelLayers() {}
}
