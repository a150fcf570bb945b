// Stand-in for Minecraft's LightTexture: the packed light value a vertex carries, block light in
// the low half and sky light in the high half, each 0 to 15.
package net.minecraft.client.renderer;

public final class LightTexture {
    /**
     * Full block and sky light, so nothing is darkened.
     */
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightTexture() {}

    private static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
