/*
 * Checks what the client renderers report for the mod's units, mostly by reading each entity's
 * line in the host's "render" output and once by calling the bolt renderer directly. Each test
 * starts from TestHost.fresh, spawns units with spawn eggs, and sets their rotation, motion,
 * health or action by hand. It then asserts on the animation name and mode, bone rotations in
 * radians, vertex counts or the "not drawn" marker in that line.
 */
package com.fennefen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.entity.BrainCommanderEntity;
import com.fennefen.entity.FortressTurretEntity;
import com.fennefen.entity.GuardEnergyBeamEntity;
import com.fennefen.entity.MechanicalBoltEntity;
import com.fennefen.entity.MechanicalDogEntity;
import com.fennefen.entity.MechanicalGuardEntity;
import com.fennefen.entity.MechanicalHostileEntity;
import com.fennefen.entity.MechanicalIronGolemEntity;
import com.fennefen.entity.MechanicalSentryEntity;
import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** What the renderers draw and play, read through the host's render line. */
class RenderTest {
    private static String line(ExampleHost host, Entity e) {
        // Picks the entity's line by the "#id " marker; the trailing space keeps id 1 from
        // matching #12. With no match it returns an empty string, so a failed contains check fails
        // the assertion instead of throwing.
        return Arrays.stream(host.run("render").split("\n")).filter(l -> l.contains("#" + e.getId() + " ")).findFirst().orElse("");
    }

    private static <T extends MechanicalHostileEntity> T still(ExampleHost host, String egg, int x, int z) {
        T unit = TestHost.spawn(host, egg, x, z);
        // Without AI the unit stays where the egg put it and keeps the rotation and motion the
        // test sets, so its reported animation follows from those values alone.
        unit.setNoAi(true);
        return unit;
    }

    @Test
    void unitsPlayIdleMovementOrActionAndTheirBonesFollowAim() {
        ExampleHost host = TestHost.fresh();
        MechanicalSentryEntity sentry = still(host, "mechanical_sentry", -3, 8);
        assertTrue(line(host, sentry).contains("mechanical=animation.mechanical_sentry.idle (loop)"), line(host, sentry));
        // No tick runs before the next render, so the switch from the idle loop to the walk loop
        // must come from the velocity alone.
        sentry.setDeltaMovement(0.2, 0, 0);
        assertTrue(line(host, sentry).contains("animation.mechanical_sentry.walk (loop)"));
        sentry.beginAction(9);
        // Starting an action replaces the movement loop with the play-once shoot animation, which
        // is reported with a start number.
        assertTrue(line(host, sentry).contains("animation.mechanical_sentry.shoot (play_once) start 3"), line(host, sentry));
        assertTrue(line(host, sentry).contains("shoot (play_once) start 3"));
        // Beginning the same action again must raise the start number from 3 to 4, so a repeated
        // shot is reported as a new start rather than the one already playing.
        sentry.beginAction(9);
        assertTrue(line(host, sentry).contains("shoot (play_once) start 4"), line(host, sentry));

        MechanicalDogEntity dog = still(host, "mechanical_dog", 2, 6);
        dog.yHeadRot = dog.yHeadRotO = 70;
        dog.yBodyRot = dog.yBodyRotO = 0;
        // A head yaw of 70 against a body yaw of 0 must give 0.960 rad on the head bone, which is
        // 55 degrees rather than the full 70-degree difference.
        assertTrue(line(host, dog).contains("head=(0.000, 0.960, 0.000)"), line(host, dog));
        BrainCommanderEntity brain = still(host, "brain_commander", 0, 20);
        brain.yHeadRot = brain.yHeadRotO = 90;
        // Rotations set in degrees come out in radians: 90 degrees is 1.571, 45 is 0.785, and a
        // cannon pitch of 30 is 0.524 about the x axis.
        assertTrue(line(host, brain).contains("core_yaw=(0.000, 1.571, 0.000)"), line(host, brain));
        FortressTurretEntity turret = still(host, "fortress_turret_entity", 6, 12);
        turret.yHeadRot = turret.yHeadRotO = 45;
        turret.setCannonPitch(30);
        assertTrue(line(host, turret).contains("core_yaw=(0.000, 0.785, 0.000) gun_pitch=(0.524, 0.000, 0.000)"), line(host, turret));
        assertTrue(line(host, still(host, "frost_drone", -6, 10)).contains("offset=(0.000, -0.700, 0.000)"));
    }

    @Test
    void aDogWalkingToThePlayerPlaysItsWalkAnimation() {
        ExampleHost host = TestHost.fresh();
        // This dog keeps its AI, so within 20 ticks it must have moved below x=12 and be reporting
        // its walk loop.
        MechanicalDogEntity dog = TestHost.spawn(host, "mechanical_dog", 12, 0);
        TestHost.tick(host, 20);
        assertTrue(dog.getX() < 12 && line(host, dog).contains("dog=animation.mechanical_dog.walk (loop)"), line(host, dog));
    }

    @Test
    void guardsPlayActionsHurtAndDeathAndTheBrainComputesAndFlinches() {
        ExampleHost host = TestHost.fresh();
        MechanicalGuardEntity warden = still(host, "mechanical_warden", 0, 10);
        var zombie = EntityType.ZOMBIE.create(host.level);
        zombie.moveTo(0.5, 0, 12.5, 0, 0);
        host.level.addFreshEntity(zombie);
        // The melee must start against the zombie and show in the guard channel, held on its last
        // frame.
        assertTrue(warden.tryStartSkill(MechanicalGuardEntity.Action.MELEE, zombie));
        assertTrue(line(host, warden).contains("guard=animation.mechanical_warden.melee (hold_on_last_frame)"), line(host, warden));
        warden.tryStartSkill(MechanicalGuardEntity.Action.NONE, zombie);
        TestHost.tick(host, 12);
        // Setting hurtTime without any damage must be enough for the hurt channel to play; zero
        // health alone then switches the guard channel to death.
        warden.hurtTime = 5;
        assertTrue(line(host, warden).contains("hurt=animation.mechanical_warden.hurt (play_once)"), line(host, warden));
        warden.setHealth(0);
        assertTrue(line(host, warden).contains("guard=animation.mechanical_warden.death (hold_on_last_frame)"), line(host, warden));

        BrainCommanderEntity brain = still(host, "brain_commander", 8, 20);
        // Action 24 and a 1-point hit must show together in separate channels: compute in the
        // brain channel and hurt in the hurt channel.
        brain.beginAction(24);
        brain.hurt(host.level.damageSources().generic(), 1);
        String report = line(host, brain);
        assertTrue(report.contains("brain=animation.brain_level_1.compute (play_once)") && report.contains("hurt=animation.brain_level_1.hurt (play_once)"), report);
    }

    @Test
    void boltDrawsARodAlongItsMotionAndTheGolemSwingsItsArms() {
        ExampleHost host = TestHost.fresh();
        MechanicalSentryEntity sentry = still(host, "mechanical_sentry", 0, 30);
        // The bolt is never added to the level; its renderer is called directly with a fresh
        // PoseStack and buffer source.
        MechanicalBoltEntity bolt = new MechanicalBoltEntity(host.level, sentry);
        bolt.setPos(0.5, 1.6, 4);
        bolt.setDeltaMovement(1, 0, 0);
        @SuppressWarnings("unchecked")
        var renderer = (EntityRenderer<Entity>) host.renderers.get(ModEntities.MECHANICAL_BOLT.get());
        var buffers = new MultiBufferSource.BufferSource();
        renderer.render(bolt, 0, 1, new PoseStack(), buffers, 0);
        // Only the first buffer in the source is read, so all 16 vertices are expected to land in
        // that one buffer.
        var vertices = buffers.buffers().values().iterator().next().vertices();
        assertEquals(16, vertices.size());
        double xs = vertices.stream().mapToDouble(v -> v.position.x).max().getAsDouble() - vertices.stream().mapToDouble(v -> v.position.x).min().getAsDouble();
        double zs = vertices.stream().mapToDouble(v -> v.position.z).max().getAsDouble() - vertices.stream().mapToDouble(v -> v.position.z).min().getAsDouble();
        // Moving along +x, the rod must span 0.6 along its motion and 0.07 across it in z.
        assertEquals(0.6, xs, 1e-4);
        assertEquals(0.07, zs, 1e-4);

        MechanicalIronGolemEntity golem = ModEntities.ELITE_MECHANICAL_IRON_GOLEM.get().create(host.level);
        golem.moveTo(2.5, 0, 8.5, 0, 0);
        golem.setNoAi(true);
        host.level.addFreshEntity(golem);
        // Before any attack both arms sit at zero; a landed doHurtTarget must swing both to -1.1
        // rad about x with no tick in between.
        assertTrue(line(host, golem).contains("right_arm=(0.000, 0.000, 0.000) left_arm=(0.000, 0.000, 0.000)"), line(host, golem));
        var zombie = EntityType.ZOMBIE.create(host.level);
        zombie.moveTo(2.5, 0, 9.5, 0, 0);
        host.level.addFreshEntity(zombie);
        assertTrue(golem.doHurtTarget(zombie));
        assertTrue(line(host, golem).contains("right_arm=(-1.100, 0.000, 0.000) left_arm=(-1.100, 0.000, 0.000)"), line(host, golem));
    }

    @Test
    void beamDrawsEachPhaseOnlyWithin128BlocksOfTheCamera() {
        ExampleHost host = TestHost.fresh();
        MechanicalGuardEntity wither = still(host, "mechanical_wither", 0, 40);
        GuardEnergyBeamEntity beam = new GuardEnergyBeamEntity(host.level);
        host.level.addFreshEntity(beam);
        int[] vertices = new int[3];
        for (int phase = 0; phase < 3; phase++) {
            beam.refresh(wither, new Vec3(0.5, 2, 10), new Vec3(0.5, 2, 20), phase, 0.5F);
            String report = line(host, beam);
            // The regex keeps only the digits after "vertices=" in the phase's line.
            vertices[phase] = Integer.parseInt(report.replaceAll(".*vertices=(\\d+).*", "$1"));
            assertTrue(report.contains("phase=" + phase), report);
        }
        // Phase 0 must draw something, and phases 1 and 2 must each draw more than phase 0.
        assertTrue(vertices[0] > 0 && vertices[1] > vertices[0] && vertices[2] > vertices[0], Arrays.toString(vertices));
        // Running from z=200 to z=210, the beam's line reports it as not drawn; moving the player
        // to z=190, within 128 blocks, must make it drawn again without another refresh.
        beam.refresh(wither, new Vec3(0.5, 2, 200), new Vec3(0.5, 2, 210), 1, 1F);
        assertTrue(line(host, beam).contains("not drawn"));
        host.player.moveTo(0.5, 0, 190, 0, 0);
        assertTrue(line(host, beam).contains("vertices="), line(host, beam));
    }
}
