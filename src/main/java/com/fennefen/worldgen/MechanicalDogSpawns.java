/*
 * Adds this mod's mobs to a biome's monster spawns by deriving entries from every zombie entry, in
 * NeoForge's final biome-modifier phase. For each zombie entry it adds a mechanical dog with the
 * same weight and group size, plus a sentry, heavy and three support drones with scaled-down
 * weights. A single brain commander entry is added if the biome has zombies. A mob type the
 * biome's monster list already contains is never added again.
 */
package com.fennefen.worldgen;

import com.fennefen.entity.MechanicalSupportDroneEntity;
import com.fennefen.registry.ModEntities;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public record MechanicalDogSpawns() implements BiomeModifier {
    /**
     * The record has no fields, so a unit codec decodes it from an empty object.
     */
    public static final MapCodec<MechanicalDogSpawns> CODEC = MapCodec.unit(MechanicalDogSpawns::new);

    @Override
    public void modify(
            final Holder<Biome> biome,
            final Phase phase,
            final ModifiableBiomeInfo.BiomeInfo.Builder builder
    ) {
        // Other phases return unchanged, so the derivation runs once against the fully built spawn
        // list.
        if (phase != Phase.AFTER_EVERYTHING) {
            return;
        }

        final MobSpawnSettingsBuilder spawns = builder.getMobSpawnSettings();
        final List<MobSpawnSettings.SpawnerData> monsters = spawns.getSpawner(MobCategory.MONSTER);
        // Zombie entries are collected into their own list, so the loops below walk a fixed set
        // while addSpawn adds entries.
        final List<MobSpawnSettings.SpawnerData> zombies = monsters.stream()
                .filter(s -> s.type == EntityType.ZOMBIE)
                .toList();

        // The dog copies each zombie entry exactly, so weight 95 with count 4 to 4 gives a dog
        // entry of 95 with 4 to 4.
        if (monsters.stream().noneMatch(s -> s.type == ModEntities.MECHANICAL_DOG.get())) {
            for (final MobSpawnSettings.SpawnerData zombie : zombies) {
                spawns.addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(
                        ModEntities.MECHANICAL_DOG.get(),
                        zombie.getWeight().asInt(),
                        zombie.minCount,
                        zombie.maxCount
                ));
            }
        }

        // These presence checks run once before the loop, so a biome with several zombie entries
        // gets one sentry, heavy and drone set per entry.
        final boolean addSentry = monsters.stream().noneMatch(s -> s.type == ModEntities.MECHANICAL_SENTRY.get());
        final boolean addHeavy = monsters.stream().noneMatch(s -> s.type == ModEntities.MECHANICAL_HEAVY.get());
        final List<EntityType<MechanicalSupportDroneEntity>> missingDrones = List.of(
                ModEntities.HEALING_DRONE.get(),
                ModEntities.IGNITION_DRONE.get(),
                ModEntities.FROST_DRONE.get()
        ).stream()
                .filter(type -> monsters.stream().noneMatch(s -> s.type == type))
                .toList();

        // With no zombies this adds nothing.
        if (!zombies.isEmpty() && monsters.stream().noneMatch(s -> s.type == ModEntities.BRAIN_COMMANDER.get())) {
            spawns.addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(
                    ModEntities.BRAIN_COMMANDER.get(),
                    1,
                    1,
                    1
            ));
        }

        for (final MobSpawnSettings.SpawnerData zombie : zombies) {
            final int weight = zombie.getWeight().asInt();

            if (addSentry) {
                spawns.addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(
                        ModEntities.MECHANICAL_SENTRY.get(),
                        Math.max(1, weight / 2),
                        1,
                        2
                ));
            }

            if (addHeavy) {
                spawns.addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(
                        ModEntities.MECHANICAL_HEAVY.get(),
                        Math.max(1, weight / 5),
                        1,
                        1
                ));
            }

            for (final EntityType<MechanicalSupportDroneEntity> type : missingDrones) {
                spawns.addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(
                        type,
                        Math.max(1, weight / 16),
                        1,
                        1
                ));
            }
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return CODEC;
    }
}
