/*
 * Base class for mechanical hostiles animated through GeckoLib. On the server, beginAction starts
 * a timed action by setting a synced ACTING flag and bumping a synced sequence counter. aiStep
 * then counts the action down and clears the flag, or clears it at once on death. On the client,
 * one controller plays the action animation while ACTING is set, restarting it whenever the
 * sequence differs from the last one rendered, and otherwise loops the movement or idle animation.
 * Subclasses supply the names that form animation ids of the form animation.<modelId>.<name>.
 */
package com.fennefen.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class AnimatedMechanicalEntity extends MechanicalHostileEntity implements GeoEntity {
    private static final EntityDataAccessor<Boolean> ACTING = SynchedEntityData.defineId(AnimatedMechanicalEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> SEQUENCE = SynchedEntityData.defineId(AnimatedMechanicalEntity.class, EntityDataSerializers.INT);
    private final AnimatableInstanceCache cache;
    /**
     * Server-only countdown; zero means no timed action is running.
     */
    private int actionTicks;
    /**
     * Client-side record of the last sequence rendered. It starts at -1 so that it never matches a
     * synced value, which is 0 or more. A client that first sees an entity mid-action therefore
     * resets the animation.
     */
    private int renderSequence = -1;

    protected AnimatedMechanicalEntity(EntityType<? extends AnimatedMechanicalEntity> type, Level level) {
        super(type, level);
        this.cache = GeckoLibUtil.createInstanceCache(this);
    }

    /**
     * Also used as the middle segment of every animation id built in registerControllers.
     */
    public abstract String modelId();

    protected abstract String actionName();

    /**
     * Movement animation suffix; defaults to walk, and flying or static subclasses override it.
     */
    protected String movementName() {
        return "walk";
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTING, false);
        builder.define(SEQUENCE, 0);
    }

    /**
     * Clients only observe the synced fields, so calls made on the client are ignored. A tick
     * count of zero or less leaves ACTING set until the entity dies or a later positive action
     * runs out.
     */
    public void beginAction(int ticks) {
        if (this.level().isClientSide) return;
        this.actionTicks = ticks;
        // Bumping the sequence lets clients restart the action animation even if it is already playing
        this.entityData.set(SEQUENCE, this.entityData.get(SEQUENCE) + 1);
        this.entityData.set(ACTING, true);
    }

    public boolean isActing() {
        return this.entityData.get(ACTING);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) return;
        // Dead entities drop any running action immediately, so a death pose is not mixed with the
        // action animation.
        if (!this.isAlive()) {
            this.actionTicks = 0;
            this.entityData.set(ACTING, false);
            return;
        }
        // The decrement happens only while the count is positive. For example, beginAction(3)
        // clears ACTING on the third server aiStep after the call.
        if (this.actionTicks > 0 && --this.actionTicks == 0) this.entityData.set(ACTING, false);
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // Every position scores the same, so goals that weight wander positions by this value have
        // no preference.
        return 0.0F;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 0.4F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        RawAnimation idle = RawAnimation.begin().thenLoop("animation." + modelId() + ".idle");
        RawAnimation move = RawAnimation.begin().thenLoop("animation." + modelId() + "." + movementName());
        RawAnimation action = RawAnimation.begin().thenPlay("animation." + modelId() + "." + actionName());
        // Controller with a two-tick blend between animations, driven each frame by the predicate
        // below.
        controllers.add(new AnimationController<>(this, "mechanical", 2, state -> {
            if (this.isActing()) {
                int sequence = this.entityData.get(SEQUENCE);
                // A new sequence number means a fresh beginAction, so the one-shot action restarts
                // from its first frame even if it was already playing.
                if (sequence != this.renderSequence) {
                    state.getController().forceAnimationReset();
                    this.renderSequence = sequence;
                }
                // The action cuts in instantly. The two-tick blend is restored below for the
                // looping animations.
                state.getController().transitionLength(0);
                return state.setAndContinue(action);
            }
            state.getController().transitionLength(2);
            return state.setAndContinue(state.isMoving() ? move : idle);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
