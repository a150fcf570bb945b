/*
 * Checks the fortress turret entity as it is spawned from its egg and bound to a brain commander
 * at one fixed slot. Two helpers drive the checks: one ticks the host until the turret's lastShot
 * game time changes, and the other tallies the item entities that appeared after a given snapshot.
 * The first test follows one turret through stepwise aiming, its firing interval at two tiers,
 * silence once the block at the brain's power position is replaced, a save and reload, and its
 * loot. The second test covers firing after the brain is discarded and an unbound turret that
 * drops nothing.
 */
package com.fennefen.entity;

import static com.fennefen.entity.Fight.all;
import static com.fennefen.entity.Fight.endure;
import static com.fennefen.entity.Fight.reload;
import static com.fennefen.entity.Fight.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.example.ExampleHost;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The fortress turret. */
class TurretTest {
    /**
     * The slot lies eight blocks east and eight north of the brain spawned at (0, 0), and the
     * turret is expected to sit at (8.5, 0, -7.5), the bottom centre of that block.
     */
    private static final BlockPos SLOT = new BlockPos(8, 0, -8);

    /** A turret from its egg, bound to the slot as its brain binds the turrets it places. */
    private static FortressTurretEntity bound(ExampleHost host, BrainCommanderEntity brain) {
        // Only x and z are passed, so the spawn helper picks the height.
        FortressTurretEntity turret = TestHost.spawn(host, "fortress_turret_entity", SLOT.getX(), SLOT.getZ());
        turret.bind(brain, SLOT);
        return turret;
    }

    /**
     * Snapshots lastShot, then ticks until it differs, for at most `within` ticks as `until`
     * allows. Because lastShot holds a game time, the difference between two returned values is
     * the firing interval in ticks.
     */
    private static long nextShot(ExampleHost host, FortressTurretEntity turret, int within) {
        long last = turret.lastShot;
        until(host, within, () -> turret.lastShot != last);
        return turret.lastShot;
    }

    /** Drops in the world, as item id and total count. */
    private static Map<String, Integer> drops(ExampleHost host, List<ItemEntity> except) {
        // Drops are keyed by the item's string id, such as "minecraft:iron_ingot", and
        // Integer::sum merges stacks of one item into a total. Entities that were already in
        // `except` are left out by identity in the list.
        return all(host, ItemEntity.class).stream().filter(i -> !except.contains(i)).collect(Collectors.toMap(
                i -> i.getItem().getItem().toString(), i -> i.getItem().getCount(), Integer::sum));
    }

    @Test
    void turretAimsInStepsFiresOnItsTierCooldownStandsDownUnpoweredAndDropsLootOnce() {
        ExampleHost host = TestHost.fresh();
        // The player stands south-west of the brain, in the turret's line of fire.
        endure(host.player, 500, true);
        host.player.moveTo(-4.5, 0, 6.5, 0, 0);
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 0);
        FortressTurretEntity turret = bound(host, brain);
        // Starting the head at 120 degrees forces the turret to turn before it can fire.
        turret.setYHeadRot(120);
        float[] aim = {120, 0};
        // On every tick the yaw may move at most 15 degrees and the pitch at most 10 from the
        // previous tick, so aiming happens in steps. The turret is pushed by (0.5, 0, 0.5) each
        // tick and must still be at its slot on the next one. The loop ends once lastShot has been
        // set.
        until(host, 300, () -> {
            assertTrue(Math.abs(Mth.wrapDegrees(turret.getYHeadRot() - aim[0])) <= 15 && Math.abs(turret.cannonPitch() - aim[1]) <= 10);
            aim[0] = turret.getYHeadRot();
            aim[1] = turret.cannonPitch();
            assertEquals(new Vec3(8.5, 0, -7.5), turret.position());
            turret.setDeltaMovement(0.5, 0, 0.5);
            return turret.lastShot > 0;
        });
        // The height 0.82 above the turret's position is where the aim is measured from. atan2(-x,
        // z) converts the direction into the game's yaw degrees, and a tolerance of 10 degrees is
        // allowed.
        Vec3 toEye = host.player.getEyePosition().subtract(turret.position().add(0, 0.82, 0));
        assertTrue(Math.abs(Mth.wrapDegrees(turret.getYHeadRot() - (float) Math.toDegrees(Math.atan2(-toEye.x, toEye.z)))) <= 10);
        assertEquals(1, all(host, MechanicalBoltEntity.class).size());
        long first = turret.lastShot;
        // At the starting tier, consecutive shots are 30 ticks apart.
        assertEquals(30, nextShot(host, turret, 60) - first);
        assertEquals(492, host.player.getHealth());

        brain.setBrainLevel(4);
        until(host, 5, () -> turret.turretTier() == 4);
        // One shot is awaited first so that the measured gap lies wholly at tier 4, where it
        // shrinks to 20 ticks.
        long shot = nextShot(host, turret, 60);
        assertEquals(20, nextShot(host, turret, 60) - shot);

        host.level.getGameRules().set(GameRules.RULE_MOBGRIEFING, false);
        // Five blocks south of the brain is where the brain test finds its FORTRESS_POWER module,
        // so this overwrites that module with grass while mob griefing is off.
        host.level.setBlockAndUpdate(brain.blockPosition().offset(0, 0, 5), Blocks.GRASS_BLOCK.defaultBlockState());
        TestHost.tick(host, 5);
        long last = turret.lastShot;
        // Sixty quiet ticks are longer than either firing interval, so a turret that was still
        // firing would have changed lastShot.
        TestHost.tick(host, 60);
        assertEquals(last, turret.lastShot);

        // Slot, tier and the last shot time must all survive a save and load.
        FortressTurretEntity loaded = reload(host, turret);
        assertEquals(SLOT, loaded.slot);
        assertEquals(4, loaded.turretTier());
        assertEquals(last, loaded.lastShot);
        List<ItemEntity> before = all(host, ItemEntity.class);
        loaded.hurt(host.level.damageSources().genericKill(), Float.MAX_VALUE);
        Map<String, Integer> loot = drops(host, before);
        // Exactly two item kinds drop, each within its stated count range.
        assertEquals(2, loot.size());
        assertTrue(loot.get("minecraft:iron_ingot") >= 1 && loot.get("minecraft:iron_ingot") <= 3);
        assertTrue(loot.get("epoch:mechanical_scrap") >= 1 && loot.get("epoch:mechanical_scrap") <= 2);
        // A fresh turret bound to the same brain and slot is killed, and the tally must stay
        // unchanged, so the slot yields its loot only once.
        bound(host, brain).hurt(host.level.damageSources().genericKill(), Float.MAX_VALUE);
        assertEquals(loot, drops(host, before));
    }

    @Test
    void turretFiresOn200TicksAfterItsBrainIsLastSeenAndAnUnboundOneDropsNothing() {
        ExampleHost host = TestHost.fresh();
        endure(host.player, 500, true);
        host.player.moveTo(-4.5, 0, 6.5, 0, 0);
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 0);
        FortressTurretEntity turret = bound(host, brain);
        // The time of the first shot becomes the moment the brain was last seen alive.
        nextShot(host, turret, 300);
        long seen = host.level.getGameTime();
        brain.discard();
        // Shots continue more than 150 ticks after the brain is gone, then the target clears
        // within 60 more ticks. No shot follows in the next 100 ticks, and the last one lands no
        // later than 205 ticks after `seen`.
        until(host, 200, () -> turret.lastShot > seen + 150);
        until(host, 60, () -> turret.getTarget() == null);
        long last = turret.lastShot;
        TestHost.tick(host, 100);
        assertEquals(last, turret.lastShot);
        assertTrue(last <= seen + 205);

        // This turret is spawned without bind, so it has no brain or slot.
        FortressTurretEntity unbound = TestHost.spawn(host, "fortress_turret_entity", -8, -8);
        List<ItemEntity> before = all(host, ItemEntity.class);
        unbound.hurt(host.level.damageSources().genericKill(), Float.MAX_VALUE);
        assertEquals(Map.of(), drops(host, before));
    }
}
