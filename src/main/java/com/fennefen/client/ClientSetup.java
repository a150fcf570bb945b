/*
 * Registers a renderer factory for each mod entity type during the client renderer event, which
 * the mod constructor subscribes to only on the client. Most mechanical units share the generic
 * unit renderer. The golem, brain commander, skull, energy beam and bolt get dedicated renderers,
 * and both dog variants share the dog renderer.
 */
package com.fennefen.client;

import com.fennefen.client.renderer.BrainCommanderRenderer;
import com.fennefen.client.renderer.GuardEnergyBeamRenderer;
import com.fennefen.client.renderer.MechanicalBoltRenderer;
import com.fennefen.client.renderer.MechanicalDogRenderer;
import com.fennefen.client.renderer.MechanicalIronGolemRenderer;
import com.fennefen.client.renderer.MechanicalSkullRenderer;
import com.fennefen.client.renderer.MechanicalUnitRenderer;
import com.fennefen.registry.ModEntities;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class ClientSetup {
    /**
     * Each entry ties a registered entity type to a renderer constructor. Twelve types share
     * MechanicalUnitRenderer, so any per-type difference in their look has to come from the entity
     * itself rather than from this table.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ELITE_MECHANICAL_IRON_GOLEM.get(), MechanicalIronGolemRenderer::new);
        event.registerEntityRenderer(ModEntities.BRAIN_COMMANDER.get(), BrainCommanderRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_SENTRY.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_WITHER.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_WARDEN.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_REAPER.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_WITHER_SKULL.get(), MechanicalSkullRenderer::new);
        event.registerEntityRenderer(ModEntities.GUARD_ENERGY_BEAM.get(), GuardEnergyBeamRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_HEAVY.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.HEALING_DRONE.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.CONSTRUCTION_DRONE.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.FORTRESS_TURRET_ENTITY.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.IGNITION_DRONE.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.FROST_DRONE.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_BOLT.get(), MechanicalBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.ELITE_MECHANICAL_DOG.get(), MechanicalDogRenderer::new);
        event.registerEntityRenderer(ModEntities.ELITE_MECHANICAL_SENTRY.get(), MechanicalUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.ELITE_MECHANICAL_HEAVY.get(), MechanicalUnitRenderer::new);
        // The plain dog comes last but shares MechanicalDogRenderer with the elite dog above;
        // registration order here does not change which renderer a type gets.
        event.registerEntityRenderer(ModEntities.MECHANICAL_DOG.get(), MechanicalDogRenderer::new);
    }
}
