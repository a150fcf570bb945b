/*
 * A ranged faction mob that fires MechanicalBoltEntity projectiles at living targets it may
 * attack, and backs away from those that come close. Its goals keep it afloat, flee attackable
 * entities within 4 blocks, shoot every 30 ticks within 18 blocks, and otherwise stroll and look
 * around. Targets come from retaliation or from the nearest attackable living entity it can see.
 */
package com.fennefen.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MechanicalSentryEntity extends AnimatedMechanicalEntity implements RangedAttackMob {
    public MechanicalSentryEntity(EntityType<? extends MechanicalSentryEntity> type, Level level) {
        super(type, level);
        // Base experience before MechanicalHostileEntity triples it for ELITE.
        this.xpReward = 7;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24D).add(Attributes.ATTACK_DAMAGE, 6D)
                .add(Attributes.ARMOR, 4D).add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, 28D);
    }

    @Override public String modelId() { return "mechanical_sentry"; }
    @Override protected String actionName() { return "shoot"; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Fleeing uses canAttack as its filter, so allies never scare the sentry. Its priority
        // sits above shooting, so an enemy within 4 blocks interrupts the ranged goal.
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class, 4F, 1.1D, 1.2D, this::canAttack));
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1D, 30, 18F));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, LivingEntity.class, 10F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The goal requires sight, and canAttack keeps faction members out.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, this::canAttack));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float distance) {
        // The goal's conditions are checked again when firing: line of sight and 18 blocks,
        // compared squared as 324.
        if (level().isClientSide || !isAlive() || !canAttack(target)
                || !getSensing().hasLineOfSight(target) || distanceToSqr(target) > 18D * 18D) return;

        var bolt = new MechanicalBoltEntity(level(), this);
        Vec3 look = target.getEyePosition().subtract(getEyePosition()).normalize();
        // The horizontal perpendicular of the aim offsets the muzzle 0.28 to one side, 0.9 up and
        // 0.55 forward.
        Vec3 side = new Vec3(-look.z, 0D, look.x).normalize();
        Vec3 muzzle = position().add(0D, 0.9D, 0D).add(side.scale(0.28D)).add(look.scale(0.55D));
        bolt.setPos(muzzle);
        // The aim is taken from the muzzle, not the eye, so the bolt heads at the target's eyes;
        // speed is 1.8 and spread 0.6.
        Vec3 shot = target.getEyePosition().subtract(muzzle);
        bolt.shoot(shot.x, shot.y, shot.z, 1.8F, 0.6F);
        level().addFreshEntity(bolt);
        beginAction(9);
        playSound(SoundEvents.DISPENSER_LAUNCH, 0.45F, 1.6F);
    }
}
