/*
 * Checks how a construction drone binds to a brain commander, clears a block the brain marks, and
 * sounds an alarm that turns the brain and its units on an enemy. obstructedBrain sets up each
 * test the same way: the player far off, a brain at the origin, and a grass block at OBSTRUCTION
 * for the drone to remove.
 */
package com.fennefen.entity;

import static com.fennefen.entity.Fight.all;
import static com.fennefen.entity.Fight.until;
import static com.fennefen.entity.Fight.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.example.ExampleHost;
import com.fennefen.fortress.BrainTerritories;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The construction drone. */
class ConstructionDroneTest {
    private static final BlockPos OBSTRUCTION = new BlockPos(6, 0, 6);

    private static BrainCommanderEntity obstructedBrain(ExampleHost host) {
        // With the player 60 blocks off on each axis, the brain and drones have no target of their
        // own while the setup runs.
        host.player.moveTo(-60, 0, -60, 0, 0);
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 0);
        host.level.setBlockAndUpdate(OBSTRUCTION, Blocks.GRASS_BLOCK.defaultBlockState());
        return brain;
    }

    @Test
    void constructionDroneBindsClearsWhatItsBrainMarksAndSoundsAnAlarm() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = obstructedBrain(host);
        ConstructionDroneEntity drone = TestHost.spawn(host, "construction_drone", 2, 2);
        until(host, 400, () -> host.level.getBlockState(OBSTRUCTION).isAir());
        // Binding is recorded in the drone's persistent data under BrainOwner, and
        // BrainTerritories counts it as one engineer.
        assertEquals(brain.getUUID(), drone.getPersistentData().getUUID("BrainOwner"));
        assertEquals(1, BrainTerritories.get(host.level).engineers(brain.getUUID()));

        MechanicalDogEntity dog = TestHost.spawn(host, "mechanical_dog", 16, 24);
        var zombie = zombie(host, 36.5, 0.5);
        zombie.setNoAi(true);
        // Placed 8 blocks past the still zombie, the drone must spot it and bring both the brain
        // and the dog onto it.
        drone.moveTo(44.5, 3, 0.5, 0, 0);
        until(host, 200, () -> brain.getTarget() == zombie);
        assertEquals(zombie, dog.getTarget());
        assertTrue(drone.isActing());
    }

    @Test
    void constructionDroneKeepsToGriefingTheEngineerCapAndItsAlarmPace() {
        ExampleHost host = TestHost.fresh();
        // With mob griefing off, the drones may not break the obstruction.
        host.level.getGameRules().set(GameRules.RULE_MOBGRIEFING, false);
        BrainCommanderEntity brain = obstructedBrain(host);
        for (int i = 0; i < 3; i++) TestHost.spawn(host, "construction_drone", 2, i);
        TestHost.tick(host, 300);
        assertFalse(host.level.getBlockState(OBSTRUCTION).isAir());
        var drones = all(host, ConstructionDroneEntity.class);
        assertEquals(3, drones.size());
        // Of the three drones only two may bind, so exactly one lacks a BrainOwner.
        assertEquals(2, BrainTerritories.get(host.level).engineers(brain.getUUID()));
        assertEquals(1, drones.stream().filter(d -> !d.getPersistentData().hasUUID("BrainOwner")).count());

        ConstructionDroneEntity drone = drones.get(0);
        var zombie = zombie(host, drone.getX() + 8, drone.getZ());
        // A second alarm right after the first is refused, and a drone will not sound one against
        // another drone.
        assertTrue(drone.soundAlarm(zombie));
        assertFalse(drone.soundAlarm(zombie));
        assertFalse(drones.get(1).soundAlarm(drones.get(2)));
    }
}
