/*
 * Checks the mod's spawning paths end to end. Each spawn egg in the item register must create its
 * own entity type, and block items must place their blocks. The MechanicalDogSpawns biome modifier
 * must add mechanical monsters beside zombie entries. Natural spawning must put machines on grass,
 * and spawn placement rules must cover ground, difficulty and room for a Brain Commander. Elite
 * ranks must be rolled only on natural spawns. Worlds come from TestHost.fresh or booted and are
 * driven by host.run commands and TestHost.tick. The helpers monsters and rolled turn biome
 * settings and finalized spawns into values the assertions can compare.
 */
package com.fennefen.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.entity.MechanicalHostileEntity;
import com.fennefen.entity.MechanicalRank;
import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModBlocks;
import com.fennefen.registry.ModEntities;
import com.fennefen.registry.ModItems;
import com.fennefen.worldgen.MechanicalDogSpawns;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

import org.junit.jupiter.api.Test;

/** Spawn eggs and block items, the biome modifier and natural spawning. */
class SpawningTest {
    @Test
    void eggsSpawnTheirTypesAndBlockItemsPlaceTheirBlocks() {
        ExampleHost host = TestHost.fresh();
        int x = 10;
        // x starts at 10 and the pre-increment passes 16 for the first egg and 22 for the second,
        // so every spawned entity gets its own spot six blocks apart.
        for (var entry : ModItems.ITEMS.getEntries().keySet()) {
            // Block items and plain items fall through here; only deferred spawn eggs are checked.
            if (!(entry.get() instanceof DeferredSpawnEggItem egg)) continue;
            String id = entry.getId().getPath();
            // The entity name is the item path without its suffix, so mechanical_dog_spawn_egg
            // spawns mechanical_dog.
            Entity spawned = TestHost.spawn(host, id.replace("_spawn_egg", ""), x += 6, 10);
            assertEquals(egg.getType(), spawned.getType(), id);
            // The cast assumes every elite_ egg makes a MechanicalHostileEntity; any other type
            // fails the test with a ClassCastException.
            if (id.startsWith("elite_")) assertEquals(MechanicalRank.ELITE, ((MechanicalHostileEntity) spawned).getMechanicalRank(), id);
        }
        // Both blocks are used at y -1, and the asserts below expect them one block up, at y 0.
        host.run("use fortress_wall 0 -1 -5");
        host.run("use fortress_shield 2 -1 -5");
        assertTrue(host.level.getBlockState(TestHost.at(0, 0, -5)).is(ModBlocks.FORTRESS_WALL.get()));
        assertTrue(host.level.getBlockState(TestHost.at(2, 0, -5)).is(ModBlocks.FORTRESS_SHIELD.get()));
        assertTrue(host.run("list").contains("machine_crisis:fortress_shield x1"));
    }

    /**
     * Flattens a biome's MONSTER spawner entries to their strings, in list order, so whole lists
     * compare as strings of the form type*(min-max):weight.
     */
    private static List<String> monsters(Holder<Biome> biome) {
        return biome.value().getMobSettings().getMobs(MobCategory.MONSTER).stream().map(Object::toString).toList();
    }

    @Test
    void biomeModifierCopiesZombieEntriesIntoMechanicalSpawns() {
        ExampleHost host = TestHost.booted();
        // The dog entry copies the zombie's counts and weight exactly, and one brain commander is
        // added. The sentry and heavy weights, 47 and 19, fit a weight of 95 halved and divided by
        // five, rounded down.
        assertEquals(List.of("minecraft:zombie*(4-4):95", "machine_crisis:mechanical_dog*(4-4):95", "machine_crisis:brain_commander*(1-1):1",
                "machine_crisis:mechanical_sentry*(1-2):47", "machine_crisis:mechanical_heavy*(1-1):19", "machine_crisis:healing_drone*(1-1):5",
                "machine_crisis:ignition_drone*(1-1):5", "machine_crisis:frost_drone*(1-1):5"), monsters(host.plains));
    }

    @Test
    void biomeModifierAddsOncePerZombieEntryOnlyInTheLastPhaseAndOnlyWhereZombiesSpawn() {
        TestHost.booted();
        List<BiomeModifier> modifier = List.of(new MechanicalDogSpawns());
        Holder<Biome> twoZombies = Holder.direct(new Biome(new MobSpawnSettings(Map.of(MobCategory.MONSTER, List.of(
                new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 100, 2, 3), new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 10, 1, 1))))));
        ModifiableBiomeInfo.applyBiomeModifiers(twoZombies, modifier);
        List<String> once = monsters(twoZombies);
        // That makes 15 entries. Reading it by the plains pattern: the two zombies, then a dog, a
        // sentry, a heavy and three drones for each zombie, plus a single brain commander.
        assertEquals(2 + 2 + 1 + 2 + 2 + 6, once.size());
        // Each dog copies its own zombie's counts and weight. The sentry, heavy and drone weights
        // 5, 2 and 1 match the weight-10 zombie, which fits the halving and dividing by five seen
        // in plains.
        assertTrue(once.containsAll(List.of("machine_crisis:mechanical_dog*(2-3):100", "machine_crisis:mechanical_dog*(1-1):10",
                "machine_crisis:mechanical_sentry*(1-2):5", "machine_crisis:mechanical_heavy*(1-1):2", "machine_crisis:frost_drone*(1-1):1")));
        ModifiableBiomeInfo.applyBiomeModifiers(twoZombies, modifier);
        // A second pass must leave the list unchanged, so reapplying the modifier adds no
        // duplicates.
        assertEquals(once, monsters(twoZombies));

        Holder<Biome> noZombies = Holder.direct(new Biome(new MobSpawnSettings(Map.of(MobCategory.MONSTER, List.of(
                new MobSpawnSettings.SpawnerData(EntityType.ARMOR_STAND, 100, 1, 1))))));
        ModifiableBiomeInfo.applyBiomeModifiers(noZombies, modifier);
        // A monster list with no zombie entry is left exactly as it was.
        assertEquals(List.of("minecraft:armor_stand*(1-1):100"), monsters(noZombies));

        Holder<Biome> early = Holder.direct(new Biome(new MobSpawnSettings(Map.of(MobCategory.MONSTER, List.of(
                new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 100, 1, 1))))));
        // This wrapper forwards every phase except AFTER_EVERYTHING. The lone zombie staying alone
        // shows the additions happen only in that phase.
        ModifiableBiomeInfo.applyBiomeModifiers(early, List.of(new BiomeModifier() {
            @Override public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
                if (phase != Phase.AFTER_EVERYTHING) modifier.get(0).modify(biome, phase, builder);
            }
            // BiomeModifier requires a codec; the wrapper lends the real one, and the assertions
            // never use it.
            @Override public com.mojang.serialization.MapCodec<? extends BiomeModifier> codec() { return MechanicalDogSpawns.CODEC; }
        }));
        assertEquals(1, monsters(early).size());
    }

    @Test
    void naturalSpawningFillsTheWorldWithPlacedMachines() {
        ExampleHost host = TestHost.fresh();
        // Turns on mob spawning so the 600 ticks run natural spawning.
        host.level.getGameRules().set(GameRules.RULE_DOMOBSPAWNING, true);
        TestHost.tick(host, 600);
        // Only machines within 100 blocks of the player's bounding box are checked.
        var machines = host.level.getEntitiesOfClass(MechanicalHostileEntity.class, host.player.getBoundingBox().inflate(100));
        assertFalse(machines.isEmpty());
        machines.forEach(m -> assertTrue(host.level.getBlockState(m.blockPosition().below()).is(Blocks.GRASS_BLOCK), m.toString()));
    }

    @Test
    void placementsNeedSolidGroundAndABrainNeedsSkyRoomAndAFreeArea() {
        ExampleHost host = TestHost.fresh();
        var level = host.level;
        BlockPos ground = TestHost.at(40, 0, 40);
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.MECHANICAL_SENTRY.get(), level, MobSpawnType.NATURAL, ground, level.random));
        // The same spot one block up has nothing solid beneath it, so the dog is refused.
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.MECHANICAL_DOG.get(), level, MobSpawnType.NATURAL, ground.above(), level.random));
        level.difficulty = Difficulty.PEACEFUL;
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.HEALING_DRONE.get(), level, MobSpawnType.NATURAL, ground, level.random));
        // The difficulty is restored because the rest of this test reuses the same level.
        level.difficulty = Difficulty.NORMAL;

        EntityType<?> brain = ModEntities.BRAIN_COMMANDER.get();
        assertTrue(SpawnPlacements.checkSpawnRules(brain, level, MobSpawnType.NATURAL, ground, level.random));
        // A single grass block 12 blocks off, on the same layer, is enough to refuse the Brain;
        // removing it again restores the free area.
        level.setBlockAndUpdate(ground.offset(12, 0, -12), Blocks.GRASS_BLOCK.defaultBlockState());
        assertFalse(SpawnPlacements.checkSpawnRules(brain, level, MobSpawnType.NATURAL, ground, level.random));
        level.setBlockAndUpdate(ground.offset(12, 0, -12), Blocks.AIR.defaultBlockState());
        // The wall sits 20 blocks straight above the spot and takes away the Brain's sky room. It
        // stays in place for the rest of the test.
        level.setBlockAndUpdate(ground.offset(0, 20, 0), ModBlocks.FORTRESS_WALL.get().defaultBlockState());
        assertFalse(SpawnPlacements.checkSpawnRules(brain, level, MobSpawnType.NATURAL, ground, level.random));
        TestHost.spawn(host, "brain_commander", 200, 200);
        // With a live Brain at (200, 200), the spot 100 blocks away on each axis is refused. The
        // spot at (-100, -300), 300 and 500 blocks away, is allowed.
        assertFalse(SpawnPlacements.checkSpawnRules(brain, level, MobSpawnType.NATURAL, TestHost.at(100, 0, 100), level.random));
        assertTrue(SpawnPlacements.checkSpawnRules(brain, level, MobSpawnType.NATURAL, TestHost.at(-100, 0, -300), level.random));
    }

    @Test
    void onlyNaturalSpawnsOfPromotableTypesRollElite() {
        ExampleHost host = TestHost.fresh();
        int natural = 0, egg = 0, elite = 0;
        // Each of the three types is rolled 1500 times.
        for (int i = 0; i < 1500; i++) {
            natural += rolled(host, ModEntities.MECHANICAL_SENTRY.get(), MobSpawnType.NATURAL);
            egg += rolled(host, ModEntities.MECHANICAL_DOG.get(), MobSpawnType.SPAWN_EGG);
            elite += rolled(host, ModEntities.HEALING_DRONE.get(), MobSpawnType.CHUNK_GENERATION);
        }
        // Sentries must roll at least one elite and fewer than 50, so under about 3.3 percent of
        // 1500.
        assertTrue(natural > 0 && natural < 50, "natural elites " + natural);
        assertEquals(0, egg);
        assertEquals(0, elite);
    }

    /**
     * Creates a unit that is never added to the level and finalizes it with the difficulty at the
     * origin and no group data. Counts 1 only when the roll made it ELITE.
     */
    private static int rolled(ExampleHost host, EntityType<? extends MechanicalHostileEntity> type, MobSpawnType reason) {
        MechanicalHostileEntity unit = type.create(host.level);
        unit.finalizeSpawn(host.level, host.level.getCurrentDifficultyAt(BlockPos.ZERO), reason, null);
        return unit.getMechanicalRank() == MechanicalRank.ELITE ? 1 : 0;
    }
}
