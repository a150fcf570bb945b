// Stand-in for Minecraft's RenderType: how a batch of vertices is drawn (a named pipeline over one
// texture). Equal kinds over equal textures are the same type, so they share a buffer.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    /**
     * Cut-out texture drawn from both sides.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    /**
     * Translucent texture that glows, unaffected by scene light.
     */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    @Override
    public String toString() {
        return this.name + "(" + this.texture + ")";
    }
}
