// Stand-in for Minecraft's Heightmap: the kinds of column height asked for.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
    private Heightmap() {}
}
