/*
 * Registers one block entity type, fortress_module, which every fortress module block shares.
 */
package com.fennefen.registry;

import com.fennefen.blockentity.FortressModuleBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "machine_crisis");

    /**
     * The supplier calls get on the seven ModBlocks holders, so it only works once blocks are
     * registered. Any further module block must be added to this list, or it gets no
     * FortressModuleBlockEntity. build takes null because no data fixer type is supplied.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FortressModuleBlockEntity>> FORTRESS_MODULE =
            BLOCK_ENTITIES.register("fortress_module", () -> BlockEntityType.Builder.of(FortressModuleBlockEntity::new,
                    ModBlocks.FORTRESS_RESOURCE.get(),
                    ModBlocks.FORTRESS_POWER.get(),
                    ModBlocks.FORTRESS_RESEARCH.get(),
                    ModBlocks.FORTRESS_FACTORY.get(),
                    ModBlocks.FORTRESS_TURRET.get(),
                    ModBlocks.FORTRESS_REPAIR.get(),
                    ModBlocks.FORTRESS_SHIELD.get()
            ).build(null));

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
