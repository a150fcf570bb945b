/*
 * Elite melee machine: every instance is set to rank ELITE, gives 20 experience and has the
 * toughest attribute set here. A landed hit sets the synced ATTACK_TICKS counter to 10 and plays
 * the iron golem attack sound. The server counts the counter down by one each aiStep, and synced
 * entity data carries it to clients, which read it through attackTicks(). It reaches 0 ten aiSteps
 * after the last hit.
 */
package com.fennefen.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;

/**
 * Dedicated elite melee machine drawn with the iron golem model. A landed hit starts a 10-tick
 * arm swing that clients read from ATTACK_TICKS.
 */
public final class MechanicalIronGolemEntity extends MechanicalHostileEntity {
    /**
     * Defined against this class, so its index follows the parent's synced entries.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(
            MechanicalIronGolemEntity.class, EntityDataSerializers.INT);

    public MechanicalIronGolemEntity(EntityType<? extends MechanicalIronGolemEntity> type, Level level) {
        super(type, level);
        // The rank is set in the constructor, so every instance starts as ELITE.
        xpReward = 20;
        setMechanicalRank(MechanicalRank.ELITE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // On the monster base: 100 health, 15 attack damage, speed 0.25 and follow range 24. A
        // knockback resistance of 1.0 is the attribute's maximum, so hits don't push it back.
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 100D).add(Attributes.ATTACK_DAMAGE, 15D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D).add(Attributes.KNOCKBACK_RESISTANCE, 1D)
                .add(Attributes.FOLLOW_RANGE, 24D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // super goes first so the parent's entries are defined. The counter starts at 0, meaning
        // no swing.
        super.defineSynchedData(builder);
        builder.define(ATTACK_TICKS, 0);
    }

    /**
     * Reads the synced value, so it gives the same result on client and server.
     */
    public int attackTicks() { return entityData.get(ATTACK_TICKS); }

    @Override
    protected void registerGoals() {
        // Same layout as the heavy, with stroll at 3 and player look range 8.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, true));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets the nearest living entity canAttack allows, behind retaliation and requiring
        // line of sight.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, this::canAttack));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Decremented only on the server and only while positive, so it never goes below 0. From
        // 10 it reads 9 after the next server aiStep.
        if (!level().isClientSide && attackTicks() > 0) entityData.set(ATTACK_TICKS, attackTicks() - 1);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            // Each landed hit resets the counter to 10, even in the middle of a swing.
            entityData.set(ATTACK_TICKS, 10);
            playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.0F, 1.0F);
        }
        return hit;
    }
}
