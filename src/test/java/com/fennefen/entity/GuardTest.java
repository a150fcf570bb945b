/*
 * Runs the wither, warden and reaper guards against the player or zombies and checks their skill
 * damage and timing, along with the GuardEnergyBeamEntity that shows their rays. Tests tick
 * through real fights with Fight.until and read the guard's current Action. Fight.reload checks
 * that revive state and skill cooldowns survive a save and load, and beam(host) returns the
 * world's beam, or null when there is none.
 */
package com.fennefen.entity;

import static com.fennefen.entity.Fight.all;
import static com.fennefen.entity.Fight.endure;
import static com.fennefen.entity.Fight.reload;
import static com.fennefen.entity.Fight.until;
import static com.fennefen.entity.Fight.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The wither, warden and reaper guards and the beam that shows their rays. */
class GuardTest {
    private static GuardEnergyBeamEntity beam(ExampleHost host) {
        return all(host, GuardEnergyBeamEntity.class).stream().findFirst().orElse(null);
    }

    @Test
    void witherFliesFiresAChargedLaserShownByItsBeamThenTwoSkulls() {
        ExampleHost host = TestHost.fresh();
        endure(host.player, 500, true);
        MechanicalGuardEntity wither = TestHost.spawn(host, "mechanical_wither", 14, 0);
        // One tick after the laser starts, its beam exists in phase 0.
        until(host, 100, () -> wither.action() == MechanicalGuardEntity.Action.LASER);
        TestHost.tick(host, 1);
        assertEquals(0, beam(host).getPhase());
        until(host, 40, () -> beam(host).getPhase() == 1);
        // By phase 1 the player has lost 8; by the end of the laser the loss is 32 in all, from
        // 500 down to 468.
        assertEquals(492, host.player.getHealth());
        until(host, 40, () -> wither.action() != MechanicalGuardEntity.Action.LASER);
        assertEquals(468, host.player.getHealth());
        // The beam must be gone one tick after the laser ends, and the wither must keep at least 4
        // blocks above the player.
        TestHost.tick(host, 1);
        assertNull(beam(host));
        assertTrue(wither.getY() >= host.player.getY() + 4);

        // Next the wither fires two skulls, whose hits and wither effect must take at least 16
        // more.
        until(host, 100, () -> all(host, MechanicalWitherSkullEntity.class).size() == 2);
        until(host, 100, () -> host.player.hasEffect(MobEffects.WITHER));
        assertTrue(host.player.getHealth() <= 468 - 16);
    }

    @Test
    void skullHitsItsTargetFor16AndSplashes8OnlyOnWhatTheBlastReaches() {
        ExampleHost host = TestHost.fresh();
        host.player.moveTo(60, 0, 60, 0, 0);
        MechanicalGuardEntity wither = TestHost.spawn(host, "mechanical_wither", 10, 0);
        wither.setNoAi(true);
        // struck stands in the skull's path, beside stands one block from it, and sheltered stands
        // behind the grass block placed on the next line.
        Zombie struck = zombie(host, 0.5, 0.5), beside = zombie(host, 0.5, 1.5), sheltered = zombie(host, 1.5, -0.9);
        host.level.setBlockAndUpdate(new BlockPos(1, 1, -1), Blocks.GRASS_BLOCK.defaultBlockState());
        MechanicalWitherSkullEntity skull = new MechanicalWitherSkullEntity(host.level, wither);
        skull.setPos(6.5, 1, 0.5);
        skull.shoot(-1, 0, 0, 0.85F, 0);
        host.level.addFreshEntity(skull);
        for (Zombie z : List.of(struck, beside, sheltered)) z.setNoAi(true);
        until(host, 20, skull::isRemoved);
        float armour = 1 - 0.4F / 25;
        // Each loss uses the zombie's 2-armour factor: 16 for the direct hit and 8 for the splash.
        // The block keeps the blast off sheltered, which takes no damage and no wither.
        assertEquals(20 - 16 * armour, struck.getHealth(), 1e-4);
        assertEquals(20 - 8 * armour, beside.getHealth(), 1e-4);
        assertEquals(20, sheltered.getHealth());
        assertTrue(struck.hasEffect(MobEffects.WITHER) && beside.hasEffect(MobEffects.WITHER) && !sheltered.hasEffect(MobEffects.WITHER));
    }

    @Test
    void skullThatStrikesAStandingPlayerFromAboveDealsItsDirect16() {
        ExampleHost host = TestHost.fresh();
        endure(host.player, 500, true);
        MechanicalGuardEntity wither = TestHost.spawn(host, "mechanical_wither", 10, 0);
        wither.setNoAi(true);
        MechanicalWitherSkullEntity skull = new MechanicalWitherSkullEntity(host.level, wither);
        skull.setPos(1.5, 5, 0.5);
        // Aimed down from y=5 toward the player's eyes; a hit from above must still count as
        // direct and take 16.
        skull.shoot(-1, host.player.getEyeY() - 5, 0, 0.85F, 0);
        host.level.addFreshEntity(skull);
        until(host, 20, skull::isRemoved);
        assertEquals(500 - 16, host.player.getHealth());
    }

    @Test
    void wardenBoomsThroughAWallAndMeleesInReach() {
        ExampleHost host = TestHost.fresh();
        endure(host.player, 500, false);
        // A wall 5 blocks wide and 5 high at x=5 blocks the warden's sight of the player.
        for (int y = 0; y < 5; y++) for (int z = -2; z <= 2; z++) host.level.setBlockAndUpdate(new BlockPos(5, y, z), Blocks.GRASS_BLOCK.defaultBlockState());
        MechanicalGuardEntity warden = TestHost.spawn(host, "mechanical_warden", 10, 0);
        assertFalse(warden.hasLineOfSight(host.player));
        TestHost.tick(host, 5);
        // The player's attack gives the warden its target; the boom must go through the wall for
        // 20 damage and throw the player past x=0.
        host.run("attack " + warden.getId());
        until(host, 40, () -> host.player.getHealth() < 500);
        assertEquals(480, host.player.getHealth());
        until(host, 10, () -> host.player.getX() < 0);

        // Once in reach, the melee takes 30, from 480 down to 450.
        host.player.moveTo(warden.getX() + 2, 0, warden.getZ(), 0, 0);
        until(host, 100, () -> host.player.getHealth() < 480);
        assertEquals(450, host.player.getHealth());
    }

    @Test
    void reaperSlashesAndRevivesOnceAtFullHealth() {
        ExampleHost host = TestHost.fresh();
        endure(host.player, 500, true);
        MechanicalGuardEntity reaper = TestHost.spawn(host, "mechanical_reaper", 3, 0);
        until(host, 100, () -> host.player.getHealth() < 500);
        assertEquals(480, host.player.getHealth());

        // Lethal damage triggers the revive: full health, the REVIVE action, and refused damage
        // until the action ends within 61 ticks. A second lethal hit then kills it.
        reaper.hurt(host.level.damageSources().generic(), 1000);
        assertTrue(reaper.isAlive() && reaper.hasRevived());
        assertEquals(reaper.getMaxHealth(), reaper.getHealth());
        assertEquals(MechanicalGuardEntity.Action.REVIVE, reaper.action());
        assertFalse(reaper.hurt(host.level.damageSources().generic(), 10));
        until(host, 61, () -> reaper.action() != MechanicalGuardEntity.Action.REVIVE);
        reaper.hurt(host.level.damageSources().generic(), 1000);
        assertFalse(reaper.isAlive());
    }

    @Test
    void reviveAndSkillCooldownSurviveAReloadWhileABeamLivesOnlyWhileRefreshed() {
        ExampleHost host = TestHost.fresh();
        host.player.moveTo(60, 0, 60, 0, 0);
        MechanicalGuardEntity reaper = TestHost.spawn(host, "mechanical_reaper", 0, 0);
        reaper.hurt(host.level.damageSources().generic(), 1000);
        // The reaper is reloaded 20 ticks into its revive; the copy must still report REVIVE,
        // finish it and not revive a second time.
        TestHost.tick(host, 20);
        MechanicalGuardEntity loaded = reload(host, reaper);
        assertEquals(MechanicalGuardEntity.Action.REVIVE, loaded.action());
        until(host, 40, () -> loaded.action() == MechanicalGuardEntity.Action.NONE);
        loaded.hurt(host.level.damageSources().generic(), 1000);
        assertFalse(loaded.isAlive());
        MechanicalGuardEntity fresh = ModEntities.MECHANICAL_REAPER.get().create(host.level);
        // A fresh reaper killed by genericKill neither revives nor stays alive.
        fresh.hurt(host.level.damageSources().genericKill(), 1000);
        assertFalse(fresh.hasRevived() || fresh.isAlive());

        // On a pillar the player stays in the warden's sight but out of its reach.
        endure(host.player, 500, true);
        for (int y = 0; y < 6; y++) host.level.setBlockAndUpdate(new BlockPos(0, y, 0), Blocks.GRASS_BLOCK.defaultBlockState());
        host.player.moveTo(0.9, 6, 0.5, 0, 0);
        MechanicalGuardEntity warden = TestHost.spawn(host, "mechanical_warden", 10, 0);
        until(host, 200, () -> warden.action() == MechanicalGuardEntity.Action.SONIC);
        until(host, 40, () -> warden.action() == MechanicalGuardEntity.Action.NONE);
        // Reloading right after a sonic boom must keep the cooldown: no SONIC for 60 ticks, then
        // the warden fires again.
        MechanicalGuardEntity reloaded = reload(host, warden);
        for (int i = 0; i < 60; i++) {
            TestHost.tick(host, 1);
            assertNotEquals(MechanicalGuardEntity.Action.SONIC, reloaded.action());
        }
        until(host, 100, () -> reloaded.action() == MechanicalGuardEntity.Action.SONIC);
        until(host, 20, () -> beam(host) != null);
        GuardEnergyBeamEntity boom = beam(host);
        // The boom's beam is in phase 2 and lasts 10 ticks; it is removed on the 11th while the
        // warden is still alive.
        assertEquals(2, boom.getPhase());
        TestHost.tick(host, 10);
        assertFalse(boom.isRemoved());
        TestHost.tick(host, 1);
        assertTrue(boom.isRemoved() && reloaded.isAlive());
        // A beam that no guard refreshes must be removed after one tick.
        GuardEnergyBeamEntity orphan = new GuardEnergyBeamEntity(host.level);
        host.level.addFreshEntity(orphan);
        TestHost.tick(host, 1);
        assertTrue(orphan.isRemoved());
    }
}
