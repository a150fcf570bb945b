// Stand-in for Minecraft's SoundType: the sounds a block makes.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType GRASS = new SoundType("grass"), METAL = new SoundType("metal");
}
