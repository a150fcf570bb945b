/*
 * A melee mechanical hostile, animated with GeckoLib, whose attack is a timed bite rather than an
 * instant hit. The melee goal starts a 12-tick bite. aiStep counts it down, deals damage at the
 * midpoint only if the target is still valid, and then clears the bite. BITING and BITE_SEQUENCE
 * are synced so the client animation controller can play the bite animation and restart it for
 * each new bite. Its hurt, death and attack sounds come from the iron golem, and its steps use a
 * quiet netherite step.
 */
package com.fennefen.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class MechanicalDogEntity extends MechanicalHostileEntity implements GeoEntity {
    /**
     * BITING drives the client animation, while BITE_SEQUENCE grows by one per bite so the
     * controller can tell one bite from the next.
     */
    private static final EntityDataAccessor<Boolean> BITING = SynchedEntityData.defineId(MechanicalDogEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> BITE_SEQUENCE = SynchedEntityData.defineId(MechanicalDogEntity.class, EntityDataSerializers.INT);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.mechanical_dog.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.mechanical_dog.walk");
    private static final RawAnimation BITE = RawAnimation.begin().thenPlay("animation.mechanical_dog.bite");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-side countdown that starts at 12; damage is attempted when it reaches 6.
     */
    private int biteTicks;
    /**
     * Client-side record of the last bite sequence animated. Every real sequence is at least 1, so
     * the first bite always forces a reset.
     */
    private int animationSequence = -1;
    /**
     * The entity the current bite will try to damage; it is only set on the server.
     */
    private LivingEntity biteTarget;

    public MechanicalDogEntity(EntityType<? extends MechanicalDogEntity> type, Level level) { super(type, level); }

    /**
     * Movement speed is copied from the wolf's default attribute value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, Wolf.createAttributes().build().getValue(Attributes.MOVEMENT_SPEED))
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(BITING, false); builder.define(BITE_SEQUENCE, 0); }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true argument keeps the dog pursuing its target even when it loses sight of it.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, true) {
            // Starts a bite animation instead of hitting immediately; damage lands mid-bite in aiStep
            @Override protected void checkAndPerformAttack(LivingEntity target) { if (!isBiting() && this.canPerformAttack(target)) { this.resetAttackCooldown(); beginBite(target); } }
        });
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets any living entity that passes canAttack, and the true flag requires the target
        // to be visible.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, this::canAttack));
    }

    /**
     * Begins a bite with 12 ticks to run and bumps the sequence so clients replay the animation.
     */
    private void beginBite(LivingEntity target) { this.biteTarget = target; this.biteTicks = 12; this.entityData.set(BITE_SEQUENCE, this.entityData.get(BITE_SEQUENCE) + 1); this.entityData.set(BITING, true); }
    public boolean isBiting() { return this.entityData.get(BITING); }

    @Override
    public void aiStep() {
        super.aiStep();
        // A dead dog drops any bite in progress and returns early, so no damage lands after death.
        if (!this.level().isClientSide && !this.isAlive()) { this.biteTicks = 0; this.biteTarget = null; this.entityData.set(BITING, false); return; }
        // The pre-decrement takes 12 to 11 on the first step after beginBite, so the hit is
        // attempted on the sixth step. It only lands if the target is still in the same level,
        // alive, attackable, in melee range and in line of sight; otherwise the bite misses.
        if (!this.level().isClientSide && this.biteTicks > 0 && --this.biteTicks == 6 && this.biteTarget != null && this.biteTarget.level() == this.level() && this.biteTarget.isAlive() && this.canAttack(this.biteTarget) && this.isWithinMeleeAttackRange(this.biteTarget) && this.getSensing().hasLineOfSight(this.biteTarget)) this.doHurtTarget(this.biteTarget);
        // Once the countdown reaches 0, the bite is cleared and BITING drops, which lets the goal
        // start another bite.
        if (!this.level().isClientSide && this.biteTicks == 0) { this.biteTarget = null; this.entityData.set(BITING, false); }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // The attack sound plays only when the hit succeeds.
        if (hit) this.playSound(SoundEvents.IRON_GOLEM_ATTACK, 0.5F, 1.8F);
        return hit;
    }

    /**
     * Every position scores 0, so the dog has no preference among positions when choosing where to
     * walk.
     */
    @Override public float getWalkTargetValue(BlockPos pos, LevelReader level) { return 0.0F; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.IRON_GOLEM_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState block) { this.playSound(SoundEvents.NETHERITE_BLOCK_STEP, 0.12F, 1.4F); }
    @Override protected float getSoundVolume() { return 0.5F; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "dog", 2, state -> {
            if (this.isBiting()) {
                int sequence = this.entityData.get(BITE_SEQUENCE);
                // A changed sequence means a new bite, so the controller is reset and the one-shot
                // bite plays from the start instead of staying on a finished one.
                if (sequence != this.animationSequence) {
                    state.getController().forceAnimationReset();
                    this.animationSequence = sequence;
                }
                // The bite snaps in with no blend, while the walk and idle animations below blend
                // over 2 ticks.
                state.getController().transitionLength(0);
                return state.setAndContinue(BITE);
            }
            state.getController().transitionLength(2);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
