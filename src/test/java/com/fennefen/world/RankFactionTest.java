/*
 * Checks mechanical ranks, the replacement of an elite regular unit by its elite entity type,
 * experience on death, faction rules for targeting, and brain-owned machines staying near their
 * brain. Stats are read straight after a rank change and after save and load, including a saved
 * rank that is not allowed for the unit type. Targeting is driven through setTarget, canAttack and
 * shareCombatTarget on units placed at set distances, one of them behind a wall. Each test builds
 * its own fresh host.
 */
package com.fennefen.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.entity.BrainCommanderEntity;
import com.fennefen.entity.MechanicalDogEntity;
import com.fennefen.entity.MechanicalHostileEntity;
import com.fennefen.entity.MechanicalRank;
import com.fennefen.entity.MechanicalSentryEntity;
import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModBlocks;
import com.fennefen.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.junit.jupiter.api.Test;

/** Ranks, elite migration, and the machines' faction. */
class RankFactionTest {
    @Test
    void eliteRankScalesStatsKeepsTheHealthRatioAndSaves() {
        ExampleHost host = TestHost.fresh();
        MechanicalSentryEntity sentry = TestHost.spawn(host, "mechanical_sentry", 30, 30);
        // Health is set to 12 of 24, a ratio of 0.5, before the rank changes.
        sentry.setHealth(12);
        // ELITE gives 60 max health, with 30 health keeping the 0.5 ratio, plus 9 attack, 10
        // armour and a bounding box 1.25 times wider.
        sentry.setMechanicalRank(MechanicalRank.ELITE);
        assertEquals(60, sentry.getMaxHealth());
        assertEquals(30, sentry.getHealth(), 1e-4);
        assertEquals(9, sentry.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(10, sentry.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(0.65 * 1.25, sentry.getBoundingBox().getXsize(), 1e-5);
        // GUARD is not accepted for a sentry: the rank becomes BASIC and max health returns to 24.
        sentry.setMechanicalRank(MechanicalRank.GUARD);
        assertEquals(MechanicalRank.BASIC, sentry.getMechanicalRank());
        assertEquals(24, sentry.getMaxHealth());

        sentry.setMechanicalRank(MechanicalRank.ELITE);
        CompoundTag saved = sentry.saveWithoutId(new CompoundTag());
        MechanicalSentryEntity loaded = ModEntities.MECHANICAL_SENTRY.get().create(host.level);
        loaded.load(saved);
        assertEquals(MechanicalRank.ELITE, loaded.getMechanicalRank());
        assertEquals(60, loaded.getMaxHealth());
        assertEquals(sentry.getHealth(), loaded.getHealth(), 1e-4);

        // A saved GUARD id also loads as BASIC. The stored 30 of 60 is rescaled to 12 of 24.
        saved.putInt("MechanicalRank", MechanicalRank.GUARD.id);
        loaded = ModEntities.MECHANICAL_SENTRY.get().create(host.level);
        loaded.load(saved);
        assertEquals(MechanicalRank.BASIC, loaded.getMechanicalRank());
        assertEquals(24, loaded.getMaxHealth());
        assertEquals(12, loaded.getHealth(), 1e-4);
    }

    @Test
    void eliteRegularUnitIsReplacedNextTickByItsEliteTypeWithItsState() {
        ExampleHost host = TestHost.fresh();
        MechanicalDogEntity dog = ModEntities.MECHANICAL_DOG.get().create(host.level);
        dog.moveTo(60.5, 0, 60.5, 0, 0);
        dog.setMechanicalRank(MechanicalRank.ELITE);
        dog.setHealth(25);
        dog.getPersistentData().putString("Mark", "kept");
        // Adding an elite regular dog is refused, and no entity with its UUID exists until the
        // next tick.
        assertFalse(host.level.addFreshEntity(dog));
        assertNull(host.level.getEntity(dog.getUUID()));
        TestHost.tick(host, 1);
        // The replacement reuses the dog's UUID and carries over its rank, health, persistent data
        // and position, within half a block.
        var replacement = (MechanicalHostileEntity) host.level.getEntity(dog.getUUID());
        assertEquals(ModEntities.ELITE_MECHANICAL_DOG.get(), replacement.getType());
        assertEquals(MechanicalRank.ELITE, replacement.getMechanicalRank());
        assertEquals(25, replacement.getHealth(), 1e-4);
        assertEquals("kept", replacement.getPersistentData().getString("Mark"));
        assertEquals(60.5, replacement.getX(), 0.5);
    }

    @Test
    void eliteTriplesTheExperienceASlainMachineLeaves() {
        ExampleHost host = TestHost.fresh();
        int[] orbs = new int[2];
        for (int elite = 0; elite < 2; elite++) {
            MechanicalSentryEntity sentry = TestHost.spawn(host, "mechanical_sentry", 3, 0);
            sentry.setNoAi(true);
            if (elite == 1) sentry.setMechanicalRank(MechanicalRank.ELITE);
            // Each sentry has no AI and is killed with 200 damage.
            host.run("attack " + sentry.getId() + " 200");
            // Orbs within two blocks of the corpse are summed, then discarded so that they are not
            // counted again for the second sentry.
            orbs[elite] = host.level.getEntitiesOfClass(ExperienceOrb.class, sentry.getBoundingBox().inflate(2)).stream()
                    .mapToInt(ExperienceOrb::getValue).sum();
            host.level.getEntitiesOfClass(ExperienceOrb.class, sentry.getBoundingBox().inflate(2)).forEach(ExperienceOrb::discard);
        }
        // A basic sentry leaves 7 experience and an elite one 21, three times as much.
        assertEquals(7, orbs[0]);
        assertEquals(21, orbs[1]);
    }

    @Test
    void machinesLeaveAlliesAndArmourStandsAloneAndShareTargetsWithIdleAlliesInSight() {
        ExampleHost host = TestHost.fresh();
        MechanicalDogEntity dog = TestHost.spawn(host, "mechanical_dog", 100, 100);
        MechanicalSentryEntity near = TestHost.spawn(host, "mechanical_sentry", 108, 100);
        MechanicalSentryEntity far = TestHost.spawn(host, "mechanical_sentry", 100, 120);
        MechanicalSentryEntity hidden = TestHost.spawn(host, "mechanical_sentry", 92, 100);
        // The wall at x = 96, four high and spanning z 97 to 103, stands between the dog at x 100
        // and the hidden sentry at x 92.
        for (int y = 0; y < 4; y++) for (int z = 97; z < 104; z++) host.level.setBlockAndUpdate(TestHost.at(96, y, z), ModBlocks.FORTRESS_WALL.get().defaultBlockState());
        ArmorStand stand = EntityType.ARMOR_STAND.create(host.level);
        stand.moveTo(101.5, 0, 101.5, 0, 0);
        host.level.addFreshEntity(stand);
        TestHost.tick(host, 100);
        // After 100 ticks nothing has targeted an ally or the armour stand.
        for (var unit : new MechanicalHostileEntity[]{dog, near, far, hidden}) assertNull(unit.getTarget(), unit.toString());
        assertFalse(dog.canAttack(near));
        assertFalse(dog.canAttack(stand));
        dog.setTarget(near);
        // setTarget on an ally is refused and leaves the target null.
        assertNull(dog.getTarget());

        var zombie = EntityType.ZOMBIE.create(host.level);
        zombie.moveTo(100.5, 0, 112.5, 0, 0);
        zombie.setNoAi(true);
        host.level.addFreshEntity(zombie);
        // Every unit is put back on its spawn block centre so that the distances and the wall line
        // hold.
        dog.moveTo(100.5, 0, 100.5, 0, 0);
        near.moveTo(108.5, 0, 100.5, 0, 0);
        far.moveTo(100.5, 0, 120.5, 0, 0);
        hidden.moveTo(92.5, 0, 100.5, 0, 0);
        dog.setTarget(zombie);
        // Only the sentry 8 blocks away with a clear line takes the zombie. The one 20 blocks away
        // and the one behind the wall stay idle.
        dog.shareCombatTarget();
        assertSame(zombie, near.getTarget());
        assertNull(far.getTarget());
        assertNull(hidden.getTarget());
    }

    @Test
    void brainOwnedMachinesFollowTheirBrainWithinTheLeash() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 150, 150);
        MechanicalDogEntity dog = ModEntities.MECHANICAL_DOG.get().create(host.level);
        // The dog starts 10 blocks east of its brain, owned through the BrainOwner UUID in its
        // persistent data.
        dog.moveTo(160.5, 0, 150.5, 0, 0);
        dog.getPersistentData().putUUID("BrainOwner", brain.getUUID());
        host.level.addFreshEntity(dog);
        var zombie = EntityType.ZOMBIE.create(host.level);
        zombie.moveTo(150.5, 0, 230.5, 0, 0);
        zombie.setNoAi(true);
        host.level.addFreshEntity(zombie);
        dog.setTarget(zombie);
        // A target 80 blocks from the brain is dropped within 20 ticks. The dog then patrols to a
        // point whose larger axis distance from the brain is between 4 and 12.
        TestHost.tick(host, 20);
        assertNull(dog.getTarget());
        assertTrue(dog.getNavigation().getGoal() != null, "patrolling");
        var goal = dog.getNavigation().getGoal();
        double ring = Math.max(Math.abs(goal.x - brain.getX()), Math.abs(goal.z - brain.getZ()));
        assertTrue(ring >= 4 && ring <= 12, "patrol point " + goal);

        // Once the zombie is 20 blocks from the brain and the brain targets it, the dog takes the
        // same target.
        zombie.moveTo(150.5, 0, 170.5, 0, 0);
        brain.setTarget(zombie);
        TestHost.tick(host, 20);
        assertSame(zombie, dog.getTarget());
    }
}
