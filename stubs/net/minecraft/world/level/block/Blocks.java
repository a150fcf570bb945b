// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the flat world use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    /**
     * A plain Block here, where Minecraft's grass block is a GrassBlock that ticks randomly to
     * spread.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).strength(0.6F, 0.6F).sound(SoundType.GRASS)));

    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + id, block); }
    private Blocks() {}
}
