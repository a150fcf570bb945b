/*
 * Registers the codec for the mechanical dog spawn biome modifier under the machine_crisis
 * namespace; the static block adds the entry when the class loads, and register must attach the
 * register to the mod bus before registries are built.
 */
package com.fennefen.registry;

import com.fennefen.worldgen.MechanicalDogSpawns;
import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModBiomeModifiers {
    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "machine_crisis");

    static {
        TYPES.register("mechanical_dog_spawns", () -> MechanicalDogSpawns.CODEC);
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
