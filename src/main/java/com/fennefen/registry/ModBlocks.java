/*
 * Declares the fortress blocks under the machine_crisis namespace. Five are plain structural
 * blocks, and seven are FortressModuleBlock instances, each tied to one FortressKind. Every block
 * is metal with hardness 3 and blast resistance 12. fortress looks up a module block by kind, and
 * its result depends on the register being attached to the mod bus first.
 */
package com.fennefen.registry;

import com.fennefen.block.FortressModuleBlock;
import com.fennefen.fortress.FortressKind;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * Creates each block lazily from its supplier when registration fires, not when this class
     * loads.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("machine_crisis");

    /**
     * The wall, casing and floor blocks differ only in map colour.
     */
    public static final DeferredBlock<Block> FORTRESS_WALL = BLOCKS.register("fortress_wall", () -> new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).sound(SoundType.METAL)));
    public static final DeferredBlock<Block> FORTRESS_CASING = BLOCKS.register("fortress_casing", () -> new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_LIGHT_GRAY).strength(3F, 12F).sound(SoundType.METAL)));
    public static final DeferredBlock<Block> FORTRESS_FLOOR = BLOCKS.register("fortress_floor", () -> new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).sound(SoundType.METAL)));
    /**
     * Gives off light level 10 in every block state, whatever the state's properties are.
     */
    public static final DeferredBlock<Block> FORTRESS_LIGHT = BLOCKS.register("fortress_light", () -> new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_CYAN).strength(3F, 12F).lightLevel(state -> 10).sound(SoundType.METAL)));
    /**
     * noOcclusion stops this block from hiding the faces of its neighbours, which shapes that do
     * not fill the block need.
     */
    public static final DeferredBlock<Block> FORTRESS_TURRET_HEAD = BLOCKS.register("fortress_turret_head", () -> new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL)));

    /**
     * Each module block is given its FortressKind, which connects a kind to its block in both
     * directions together with fortress below.
     */
    public static final DeferredBlock<Block> FORTRESS_RESOURCE = BLOCKS.register("fortress_resource", () -> new FortressModuleBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL), FortressKind.RESOURCE));
    public static final DeferredBlock<Block> FORTRESS_POWER = BLOCKS.register("fortress_power", () -> new FortressModuleBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL), FortressKind.POWER));
    public static final DeferredBlock<Block> FORTRESS_RESEARCH = BLOCKS.register("fortress_research", () -> new FortressModuleBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL), FortressKind.RESEARCH));
    public static final DeferredBlock<Block> FORTRESS_FACTORY = BLOCKS.register("fortress_factory", () -> new FortressModuleBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL), FortressKind.FACTORY));
    public static final DeferredBlock<Block> FORTRESS_TURRET = BLOCKS.register("fortress_turret", () -> new FortressModuleBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL), FortressKind.TURRET));
    public static final DeferredBlock<Block> FORTRESS_REPAIR = BLOCKS.register("fortress_repair", () -> new FortressModuleBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL), FortressKind.REPAIR));
    public static final DeferredBlock<Block> FORTRESS_SHIELD = BLOCKS.register("fortress_shield", () -> new FortressModuleBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(3F, 12F).noOcclusion().sound(SoundType.METAL), FortressKind.SHIELD));

    /**
     * Maps each FortressKind to its registered block. The switch expression has no default, so a
     * new FortressKind constant will not compile until it has a case here. Calling this before
     * registration fails, because get has no value yet.
     */
    public static Block fortress(FortressKind kind) {
        return switch (kind) {
            case RESOURCE -> FORTRESS_RESOURCE.get();
            case POWER -> FORTRESS_POWER.get();
            case RESEARCH -> FORTRESS_RESEARCH.get();
            case FACTORY -> FORTRESS_FACTORY.get();
            case TURRET -> FORTRESS_TURRET.get();
            case REPAIR -> FORTRESS_REPAIR.get();
            case SHIELD -> FORTRESS_SHIELD.get();
        };
    }

    /**
     * Must run during mod construction so that the blocks exist before anything calls get on these
     * holders.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
