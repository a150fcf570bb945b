/*
 * Checks the healing, ignition and frost drones: the effects their auras put on nearby allies,
 * what those effects add to an ally's hits, where a drone hovers, and how applySupportAura counts
 * and renews. Units are spawned with eggs, often without AI. The tests then tick until effects,
 * health or distances reach the expected values.
 */
package com.fennefen.entity;

import static com.fennefen.entity.Fight.until;
import static com.fennefen.entity.Fight.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The support drones, their auras and what the auras add to allies' hits. */
class DroneTest {
    @Test
    void dronesAurasHealAndArmTheirAlliesHits() {
        ExampleHost host = TestHost.fresh();
        host.player.moveTo(60, 0, 60, 0, 0);
        MechanicalDogEntity dog = TestHost.spawn(host, "mechanical_dog", 10, 10);
        dog.setHealth(8);
        dog.setNoAi(true);
        // All three drones are placed one block from the dog, so each aura reaches it.
        for (String drone : new String[] {"healing_drone", "ignition_drone", "frost_drone"}) TestHost.spawn(host, drone, 11, 10);
        TestHost.tick(host, 10);
        assertTrue(dog.hasEffect(MobEffects.REGENERATION) && dog.hasEffect(ModMobEffects.IGNITION_SUPPORT) && dog.hasEffect(ModMobEffects.FROST_SUPPORT));
        until(host, 60, () -> dog.getHealth() > 8);
        dog.setNoAi(false);

        host.player.moveTo(12.5, 0, 10.5, 0, 0);
        // Once the dog may move, its hit must take 8 (against the 6 of a plain bite in CombatTest)
        // and leave the player burning, fully frozen and slowed to 0.07. ATTACK_DAMAGE stays 6, so
        // the extra damage is not added to the attribute.
        until(host, 200, () -> host.player.getHealth() < 20);
        assertEquals(12, host.player.getHealth());
        assertTrue(host.player.isOnFire() && host.player.isFullyFrozen());
        assertEquals(0.07, host.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(6, dog.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Test
    void droneHoversBesideItsAnchorAndBacksAwayFromACloseThreat() {
        ExampleHost host = TestHost.fresh();
        host.player.moveTo(60, 0, 60, 0, 0);
        MechanicalDogEntity anchor = TestHost.spawn(host, "mechanical_dog", 10, 10);
        anchor.setNoAi(true);
        MechanicalSupportDroneEntity drone = TestHost.spawn(host, "healing_drone", 5, 5);
        // The post is 2.2 above the anchor and 1.2 toward +z, offset to +x or -x depending on
        // whether the drone's id is even; a squared distance within 1.2 counts as reached, and the
        // drone must still be there 20 ticks later.
        Vec3 post = anchor.position().add((drone.getId() & 1) == 0 ? 1.5 : -1.5, 2.2, 1.2);
        until(host, 100, () -> drone.distanceToSqr(post) <= 1.2);
        TestHost.tick(host, 20);
        assertTrue(drone.distanceToSqr(post) <= 1.2);

        host.player.moveTo(drone.getX() + 2, 0, drone.getZ(), 0, 0);
        // The player, 2 blocks off, becomes the drone's target, and the drone must open the gap to
        // 4 blocks within 40 ticks.
        until(host, 100, () -> drone.getTarget() == host.player);
        assertTrue(drone.distanceTo(host.player) < 4);
        until(host, 40, () -> drone.distanceTo(host.player) >= 4);
    }

    @Test
    void auraReachesOnlyAlliesWithin5BlocksAndRenewsOnlyWhatRunsOut() {
        ExampleHost host = TestHost.fresh();
        host.player.moveTo(60, 0, 60, 0, 0);
        MechanicalSupportDroneEntity drone = TestHost.spawn(host, "frost_drone", 0, 10);
        // The near dog is 4 blocks from the drone and the far one 6; the zombie is 2 blocks away
        // but is not an ally.
        MechanicalDogEntity near = TestHost.spawn(host, "mechanical_dog", 4, 10), far = TestHost.spawn(host, "mechanical_dog", -6, 10);
        var zombie = zombie(host, 0.5, 8.5);
        for (var unit : new Mob[] {drone, near, far, zombie}) unit.setNoAi(true);

        // The return value is the number of units given the effect.
        assertEquals(1, drone.applySupportAura());
        assertTrue(near.hasEffect(ModMobEffects.FROST_SUPPORT));
        assertFalse(far.hasEffect(ModMobEffects.FROST_SUPPORT) || zombie.hasEffect(ModMobEffects.FROST_SUPPORT));
        // After 49 ticks the near dog's effect is not yet renewed; one more tick and it is, back
        // to a duration of 100.
        TestHost.tick(host, 49);
        assertEquals(0, drone.applySupportAura());
        TestHost.tick(host, 1);
        assertEquals(1, drone.applySupportAura());
        assertEquals(100, near.getEffect(ModMobEffects.FROST_SUPPORT).getDuration());
        // A stronger effect with amplifier 1 must not be overwritten, even though it has only 20
        // ticks left.
        near.addEffect(new MobEffectInstance(ModMobEffects.FROST_SUPPORT, 20, 1, false, false));
        assertEquals(0, drone.applySupportAura());
        assertEquals(1, near.getEffect(ModMobEffects.FROST_SUPPORT).getAmplifier());
    }
}
