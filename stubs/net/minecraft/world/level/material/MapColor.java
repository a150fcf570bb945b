// Stand-in for Minecraft's MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

public record MapColor(int col) {
    public static final MapColor GRASS = new MapColor(0x7FB238), COLOR_GRAY = new MapColor(0x4C4C4C),
            COLOR_LIGHT_GRAY = new MapColor(0x999999), COLOR_CYAN = new MapColor(0x4C7F99);
}
