// Stand-in for Minecraft's OverlayTexture: the overlay value a vertex carries for hurt and white
// flashes. NO_OVERLAY leaves the colour unchanged.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {}
}
