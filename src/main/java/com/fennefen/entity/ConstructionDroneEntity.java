/*
 * A flying, harmless drone that serves a brain commander. On first need it binds itself to the
 * nearest living brain within 32 blocks, with BrainTerritories limiting each brain to two such
 * engineers. On every fifth server tick it tries to raise an alarm about its target and backs off
 * from a target within 6 blocks. Otherwise it takes an obstruction the brain reports, hovers over
 * it and breaks it after a delay scaled by block hardness, provided mob griefing is on. With no
 * obstruction it patrols; with no brain it stops moving.
 */
package com.fennefen.entity;

import com.fennefen.fortress.BrainTerritories;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ConstructionDroneEntity extends AnimatedMechanicalEntity {
    /**
     * Block currently being cleared; null when the drone has none.
     */
    private BlockPos workTarget;
    /**
     * Ticks spent working on workTarget, advanced by 5 per working run.
     */
    private int workTicks;
    /**
     * tickCount value before which soundAlarm refuses to fire.
     */
    private int nextAlarm;
    /**
     * Ticks the current workTarget has been held, used to abandon targets that take too long.
     */
    private int workTargetAge;

    public ConstructionDroneEntity(EntityType<? extends ConstructionDroneEntity> type, Level level) {
        super(type, level);
        // Flying movement with a maximum turn of 20 degrees that can hover in place; no gravity
        // keeps it airborne.
        moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
        xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0D).add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.ARMOR, 4.0D).add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.FLYING_SPEED, 0.3D).add(Attributes.FOLLOW_RANGE, 24.0D);
    }
    @Override public String modelId() { return "construction_drone"; }
    @Override protected String actionName() { return "work"; }
    @Override protected String movementName() { return "fly"; }
    @Override protected boolean supportsPromotion() { return false; }
    /**
     * The drone never deals melee damage; alarms and block clearing are its only actions.
     */
    @Override public boolean doHurtTarget(Entity entity) { return false; }
    @Override protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanFloat(true); navigation.setCanOpenDoors(false);
        return navigation;
    }
    @Override protected void registerGoals() {
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // Retaliation comes first. Otherwise it picks the nearest visible living entity that
        // canAttack accepts, checked on a random interval of about one in ten ticks.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::canAttack));
    }

    /**
     * Returns null on the client. Once an owner UUID is stored, the drone never rebinds, so an
     * unloaded or dead owner yields null. An unbound drone searches again on each call while the
     * nearest brain already has two engineers.
     */
    public BrainCommanderEntity ownerBrain() {
        if (!(level() instanceof ServerLevel server)) return null;
        if (getPersistentData().hasUUID("BrainOwner")) {
            Entity owner = server.getEntity(getPersistentData().getUUID("BrainOwner"));
            return owner instanceof BrainCommanderEntity brain && brain.isAlive() ? brain : null;
        }
        BrainCommanderEntity brain = server.getEntitiesOfClass(BrainCommanderEntity.class,
                        getBoundingBox().inflate(32.0D), Entity::isAlive).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (brain != null) {
            BrainTerritories data = BrainTerritories.get(server);
            // Each brain accepts at most two engineers
            if (data.engineers(brain.getUUID()) >= 2) return null;
            // Binding makes the drone persistent and records it in BrainTerritories, which the
            // two-engineer check above counts.
            getPersistentData().putUUID("BrainOwner", brain.getUUID());
            setPersistenceRequired();
            data.engineer(brain.getUUID(), getUUID());
        }
        return brain;
    }

    /**
     * Returns true only when the alarm actually fires. Conditions are a 100-tick cooldown, a
     * living target that canAttack accepts, a distance within 24 blocks (576 squared) and line of
     * sight.
     */
    public boolean soundAlarm(LivingEntity target) {
        if (level().isClientSide || tickCount < nextAlarm || target == null || !target.isAlive() ||
                !canAttack(target) || distanceToSqr(target) > 576.0D || !getSensing().hasLineOfSight(target)) return false;
        nextAlarm = tickCount + 100;
        // Only allies within 48 blocks that have no target are redirected. Other drones are
        // skipped, so alarms do not chain between drones.
        for (MechanicalHostileEntity ally : level().getEntitiesOfClass(MechanicalHostileEntity.class,
                getBoundingBox().inflate(48.0D), ally -> ally != this && ally.isAlive() &&
                        !(ally instanceof ConstructionDroneEntity))) {
            if (ally.getTarget() == null && ally.canAttack(target)) ally.setTarget(target);
        }
        BrainCommanderEntity brain = ownerBrain();
        // The owning brain joins in if the target is within 64 blocks of it (4096 squared).
        if (brain != null && brain.distanceToSqr(target) <= 4096.0D && brain.canAttack(target)) brain.setTarget(target);
        playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.7F, 1.6F);
        beginAction(24);
        return true;
    }

    /**
     * Breaks the block without drops, but only for the drone's own brain. The brain must accept
     * the position, mob griefing must be enabled, and the block centre must be within 4 blocks (16
     * squared).
     */
    public boolean clearObstruction(BrainCommanderEntity brain, BlockPos pos) {
        if (level().isClientSide || brain == null || ownerBrain() != brain ||
                !brain.canClearForConstruction(pos) ||
                !level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING) ||
                position().distanceToSqr(Vec3.atCenterOf(pos)) > 16.0D) return false;
        BlockHitResult hit = level().clip(new ClipContext(getEyePosition(),
                Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // A ray from the eyes must either reach the centre unobstructed or first hit this same
        // block, so the drone cannot break blocks through walls.
        if (hit.getType() != HitResult.Type.MISS && !hit.getBlockPos().equals(pos)) return false;
        return level().destroyBlock(pos, false, this);
    }

    @Override public void aiStep() {
        super.aiStep();
        // The logic runs on every fifth server tick, so the tick counters below advance in steps
        // of 5.
        if (level().isClientSide || !isAlive() || isNoAi() || tickCount % 5 != 0) return;
        LivingEntity target = getTarget();
        soundAlarm(target);
        BrainCommanderEntity brain = ownerBrain();
        if (brain == null) { navigation.stop(); return; }
        // Back away from close enemies instead of working
        if (target != null && target.isAlive() && distanceToSqr(target) < 36.0D) {
            // Retreat point: 4 blocks directly away from the target on the horizontal plane, 1
            // block up.
            var away = position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D).normalize().scale(4.0D);
            navigation.moveTo(getX() + away.x, getY() + 1.0D, getZ() + away.z, 1.2D);
            return;
        }
        // The age increases only while the brain still accepts the block. It first exceeds 200 at
        // 205, after 41 runs, or about 10 seconds, and then the target is dropped.
        if (workTarget != null && (!brain.canClearForConstruction(workTarget) || (workTargetAge += 5) > 200)) {
            workTarget = null; workTicks = 0;
        }
        if (workTarget == null) { workTarget = brain.findConstructionObstruction(); workTicks = 0; workTargetAge = 0; }
        if (workTarget == null) { updateFortressPatrol(brain); return; }
        getLookControl().setLookAt(workTarget.getX() + 0.5D, workTarget.getY() + 0.5D, workTarget.getZ() + 0.5D);
        // Hovers 1.8 blocks above the block's base, well within the 4-block reach that
        // clearObstruction requires.
        navigation.moveTo(workTarget.getX() + 0.5D, workTarget.getY() + 1.8D, workTarget.getZ() + 0.5D, 1.0D);
        if (position().distanceToSqr(Vec3.atCenterOf(workTarget)) <= 16.0D) {
            workTicks += 5;
            if (!isActing()) beginAction(20);
            float hardness = level().getBlockState(workTarget).getDestroySpeed(level(), workTarget);
            // The work time is hardness times 20, clamped to 20–160 ticks. For example, hardness
            // 1.5 gives 30 ticks (six runs); very hard blocks cap at 160, and negative hardness
            // gives 20.
            if (workTicks >= Math.clamp((int) (hardness * 20.0F), 20, 160)) {
                // On failure the target is kept and the counter restarts, so the drone retries
                // after another full delay.
                if (clearObstruction(brain, workTarget)) workTarget = null;
                workTicks = 0;
            }
        }
    }
}
