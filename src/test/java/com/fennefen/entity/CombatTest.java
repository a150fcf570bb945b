/*
 * Drives the dog, the sentry, the elite sentry, the heavy and the elite iron golem through real
 * ticks and checks the damage and timing of each. Tests spawn units with eggs or entity types,
 * tick with Fight.until until a condition holds, and use Fight.endure to give the player or a
 * zombie enough health for several hits. They then compare exact health values, with armour taken
 * into account.
 */
package com.fennefen.entity;

import static com.fennefen.entity.Fight.all;
import static com.fennefen.entity.Fight.endure;
import static com.fennefen.entity.Fight.until;
import static com.fennefen.entity.Fight.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModEntities;
import com.fennefen.registry.ModMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** The dog, the sentry and its bolts, the heavy and the elite iron golem. */
class CombatTest {
    private static String dogAnimation(ExampleHost host) {
        // Returns the first render line of any mechanical dog, so each test that calls it spawns
        // only one dog; it throws when no dog line exists.
        return host.run("render").lines().filter(l -> l.contains("mechanical_dog#")).findFirst().orElseThrow();
    }

    @Test
    void dogBiteLandsOnItsSixthStepAndReplaysWithANewSequence() {
        ExampleHost host = TestHost.fresh();
        MechanicalDogEntity dog = TestHost.spawn(host, "mechanical_dog", 0, 3);
        // until stops on the tick the bite begins, and the animation must then report an offset of
        // +0.0t.
        until(host, 200, dog::isBiting);
        assertTrue(dogAnimation(host).matches(".*bite \\(play_once\\) start \\d+ \\+0\\.0t.*"));
        // Four more ticks leave the player untouched, and the fifth takes 6 health, from 20 to 14.
        TestHost.tick(host, 4);
        assertEquals(20, host.player.getHealth());
        TestHost.tick(host, 1);
        assertEquals(14, host.player.getHealth());
        // The next bite must start again at +0.0t rather than continue the old sequence.
        until(host, 20, () -> !dog.isBiting());
        until(host, 200, dog::isBiting);
        assertTrue(dogAnimation(host).matches(".*bite \\(play_once\\) start \\d+ \\+0\\.0t.*"));
    }

    @Test
    void dogBiteMissesWhenItsTargetLeftReachOrItDied() {
        ExampleHost host = TestHost.fresh();
        MechanicalDogEntity dog = TestHost.spawn(host, "mechanical_dog", 3, 0);
        until(host, 200, dog::isBiting);
        // Stepping the player 4 blocks away during the windup must make the landing tick miss.
        host.player.moveTo(dog.getX() - 4, 0, dog.getZ(), 0, 0);
        TestHost.tick(host, 5);
        assertEquals(20, host.player.getHealth());
        until(host, 200, dog::isBiting);
        // Killing the dog in the middle of a bite must cancel the hit and end its bite state.
        dog.hurt(host.level.damageSources().generic(), 100);
        TestHost.tick(host, 8);
        assertEquals(20, host.player.getHealth());
        assertFalse(dog.isBiting());
    }

    @Test
    void sentryFiresBoltsEvery30TicksAndBacksAwayWithin4Blocks() {
        ExampleHost host = TestHost.fresh();
        // 100 health and full knockback resistance keep the player standing in place through many
        // bolts.
        endure(host.player, 100, true);
        MechanicalSentryEntity sentry = TestHost.spawn(host, "mechanical_sentry", 10, 0);
        until(host, 200, () -> !all(host, MechanicalBoltEntity.class).isEmpty());
        long first = host.level.getGameTime();
        assertTrue(sentry.isActing());
        until(host, 20, () -> host.player.getHealth() < 100);
        assertEquals(94, host.player.getHealth());
        until(host, 40, () -> !all(host, MechanicalBoltEntity.class).isEmpty());
        // The next bolt must appear exactly 30 ticks after the first, and each bolt takes 6.
        assertEquals(30, host.level.getGameTime() - first);
        host.player.moveTo(sentry.getX() - 2, 0, sentry.getZ(), 0, 0);
        // With the player 2 blocks away, the sentry must retreat beyond 4 blocks within 60 ticks.
        until(host, 60, () -> sentry.distanceTo(host.player) > 4);
    }

    @Test
    void boltHurtsOnlyWhatItsOwnerMayAttackByTheOwnersDamage() {
        ExampleHost host = TestHost.fresh();
        endure(host.player, 100, true);
        MechanicalDogEntity dog = TestHost.spawn(host, "mechanical_dog", 5, 0);
        // The still dog must end at full health, because a bolt only hurts what its owner may
        // attack.
        dog.setNoAi(true);
        MechanicalSentryEntity elite = TestHost.spawn(host, "elite_mechanical_sentry", 10, 0);
        elite.addEffect(new MobEffectInstance(ModMobEffects.FROST_SUPPORT, 400));
        until(host, 200, () -> host.player.getHealth() < 100);
        // The elite's bolt under frost support must take 11 in total and leave the player fully
        // frozen.
        assertEquals(100 - 9 - 2, host.player.getHealth());
        assertTrue(host.player.isFullyFrozen());
        assertEquals(dog.getMaxHealth(), dog.getHealth());
        // At 19 blocks away, performRangedAttack must spawn no bolt.
        host.player.moveTo(elite.getX() - 19, 0, elite.getZ(), 0, 0);
        int bolts = all(host, MechanicalBoltEntity.class).size();
        elite.performRangedAttack(host.player, 1F);
        assertEquals(bolts, all(host, MechanicalBoltEntity.class).size());

        var zombie = zombie(host, -20.5, 0.5);
        zombie.setNoAi(true);
        // A bolt with no owner, shot along +x at 0.5 from 4 blocks behind the zombie, must leave
        // the zombie unhurt, last 80 ticks and be removed on the 81st.
        MechanicalBoltEntity stray = ModEntities.MECHANICAL_BOLT.get().create(host.level);
        stray.setPos(-24.5, 1, 0.5);
        stray.shoot(1, 0, 0, 0.5F, 0);
        host.level.addFreshEntity(stray);
        TestHost.tick(host, 80);
        assertEquals(20, zombie.getHealth());
        assertFalse(stray.isRemoved());
        TestHost.tick(host, 1);
        assertTrue(stray.isRemoved());
    }

    @Test
    void heavyLandsMeleeHitsThatPlayItsAction() {
        ExampleHost host = TestHost.fresh();
        host.player.moveTo(60, 0, 60, 0, 0);
        LivingEntity zombie = zombie(host, 4.5, 0.5);
        MechanicalHeavyEntity heavy = TestHost.spawn(host, "mechanical_heavy", 0, 0);
        MechanicalDogEntity ally = TestHost.spawn(host, "mechanical_dog", 0, 3);
        ally.setNoAi(true);
        // doHurtTarget on an allied dog returns false and starts no action.
        assertFalse(heavy.doHurtTarget(ally));
        assertFalse(heavy.isActing());
        until(host, 200, () -> zombie.getHealth() < 20);
        assertTrue(heavy.isActing());
        // The zombie has 2 armour points against the 10 damage; vanilla armour takes off 0.4/25,
        // the larger of 2/5 and 2 - 10/2, which leaves 9.84.
        assertEquals(20 - 10 * (1 - 0.4F / 25), zombie.getHealth(), 1e-4);
    }

    @Test
    void eliteGolemHitsWithEliteDamageAndCountsAttackTicksDown() {
        ExampleHost host = TestHost.fresh();
        host.player.moveTo(60, 0, 60, 0, 0);
        LivingEntity zombie = zombie(host, 4.5, 0.5);
        endure(zombie, 100, false);
        MechanicalIronGolemEntity golem = ModEntities.ELITE_MECHANICAL_IRON_GOLEM.get().create(host.level);
        golem.moveTo(0.5, 0, 0.5, 0, 0);
        host.level.addFreshEntity(golem);
        assertEquals(MechanicalRank.ELITE, golem.getMechanicalRank());
        until(host, 200, () -> zombie.getHealth() < 100);
        // The elite's 15 damage is scaled by 1.5 to 22.5, and the same 0.4/25 cut leaves 22.14.
        assertEquals(100 - 15 * 1.5F * (1 - 0.4F / 25), zombie.getHealth(), 1e-4);
        // On the tick of the hit attackTicks reads 9, and it drops by one each tick down to 0.
        for (int left = 9; left > 0; left--) {
            assertEquals(left, golem.attackTicks());
            TestHost.tick(host, 1);
        }
        assertEquals(0, golem.attackTicks());
    }
}
