// Stand-in for Minecraft's FluidState: the fluid in a block, of which the flat world has none.
package net.minecraft.world.level.material;

public record FluidState(boolean water) {
    public static final FluidState EMPTY = new FluidState(false);
    public boolean isEmpty() { return !water; }
    public boolean isWater() { return water; }
}
