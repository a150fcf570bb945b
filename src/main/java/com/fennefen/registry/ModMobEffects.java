/*
 * Registers two support mob effects in the machine_crisis namespace, both built from
 * MechanicalSupportMobEffect and differing only by colour.
 */
package com.fennefen.registry;

import com.fennefen.effect.MechanicalSupportMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMobEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(
            Registries.MOB_EFFECT,
            "machine_crisis");

    /**
     * This colour equals the ignition drone egg's second colour, just as FROST_SUPPORT's matches
     * the frost drone egg, so the pairs stay visually matched.
     */
    public static final DeferredHolder<MobEffect, MobEffect> IGNITION_SUPPORT = MOB_EFFECTS.register(
            "ignition_support",
            () -> new MechanicalSupportMobEffect(0xED873C));
    public static final DeferredHolder<MobEffect, MobEffect> FROST_SUPPORT = MOB_EFFECTS.register(
            "frost_support",
            () -> new MechanicalSupportMobEffect(0x78D9F1));

    /**
     * Call with the mod bus during construction so both holders bind before anything reads them.
     */
    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
