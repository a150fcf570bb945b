/*
 * Bootstraps the mod when the loader constructs it with the mod event bus. Registries are attached
 * to the mod bus first, then the entity attribute and spawn placement hooks, then two gameplay
 * listeners on the global game bus, and finally, on the client alone, entity renderer setup.
 */
package com.fennefen;

import com.fennefen.client.ClientSetup;
import com.fennefen.entity.MechanicalEliteMigration;
import com.fennefen.integration.TechnologyIntegration;
import com.fennefen.registry.ModBiomeModifiers;
import com.fennefen.registry.ModBlockEntities;
import com.fennefen.registry.ModBlocks;
import com.fennefen.registry.ModCreativeTabs;
import com.fennefen.registry.ModEntities;
import com.fennefen.registry.ModItems;
import com.fennefen.registry.ModMobEffects;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * MODID also serves as the resource namespace from which the client models build every asset path.
 */
@Mod(FenneFen.MODID)
public final class FenneFen {
    public static final String MODID = "machine_crisis";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FenneFen(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMobEffects.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModBiomeModifiers.register(modEventBus);
        modEventBus.addListener(ModEntities::registerAttributes);
        modEventBus.addListener(ModEntities::registerSpawnPlacements);
        NeoForge.EVENT_BUS.addListener(MechanicalEliteMigration::onJoin);
        NeoForge.EVENT_BUS.addListener(TechnologyIntegration::onSpawnCheck);
        // The distribution check keeps renderer registration off a dedicated server, where there
        // is nothing to render.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(ClientSetup::registerRenderers);
        }
        LOGGER.info("机械危机 loaded with Epoch Technology");
    }
}
