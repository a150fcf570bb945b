/*
 * Kills units through the host's attack command with 400 damage and checks the item ids left in
 * the world: medical gel from a healing drone, and a brain core numbered after the brain's economy
 * level.
 */
package com.fennefen.entity;

import static com.fennefen.entity.Fight.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.example.ExampleHost;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

/** The drops the JEI pages name: each unit's loot table, rolled when the player kills it. */
class DropsTest {
    private static List<String> killAndCollect(ExampleHost host, LivingEntity unit) {
        host.run("attack " + unit.getId() + " 400");
        assertTrue(unit.isDeadOrDying());
        // Collects every item entity in the world, which is why each case opens a fresh world
        // first.
        return all(host, ItemEntity.class).stream().map(item -> BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).toString()).toList();
    }

    @Test
    void aHealingDroneDropsMedicalGelAndABrainTheCoreOfItsLevel() {
        ExampleHost host = TestHost.fresh();
        assertTrue(killAndCollect(host, TestHost.spawn(host, "healing_drone", 4, 4)).contains("epoch:medical_gel"));

        host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 6, 6);
        // Economy level 2 must yield exactly one core id, and it must be brain_core_2.
        brain.economy.level = 2;
        assertEquals(List.of("machine_crisis:brain_core_2"), killAndCollect(host, brain).stream().filter(id -> id.contains("brain_core")).toList());
    }
}
