/*
 * A guard mob comes in three kinds, chosen by its entity type: a flying wither, a walking warden
 * and a walking reaper. On the server, a combat goal picks attacks through tryStartSkill, which
 * sets a cooldown and a tick budget and syncs the chosen action. aiStep then advances elapsed and
 * remaining, fires skulls, laser damage, a melee hit or a sonic boom on fixed ticks, and calls
 * finishAction to return to NONE. The synced ACTION, SEQUENCE and LASER_FIRING values drive the
 * client animation controllers. The reaper gets one revive on death, and the revive state is saved
 * to NBT along with the skill cooldown.
 */
package com.fennefen.entity;

import com.fennefen.registry.ModEntities;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class MechanicalGuardEntity extends AnimatedMechanicalEntity {
    /**
     * The kind is not stored; kind() derives it from the entity type each time it is called.
     */
    public enum Kind { WITHER, WARDEN, REAPER }
    /**
     * The ordinal of the current action is kept in the synced ACTION value, and NONE is the only
     * state in which a new attack may start.
     */
    public enum Action { NONE, SKULL, LASER, MELEE, SONIC, REVIVE }

    /**
     * SEQUENCE goes up by one on every changeAction, so clients can restart an animation even when
     * the same action repeats; REVIVED records that the reaper has used its single revive.
     */
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(MechanicalGuardEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SEQUENCE = SynchedEntityData.defineId(MechanicalGuardEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> REVIVED = SynchedEntityData.defineId(MechanicalGuardEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * elapsed counts ticks since the current action began and remaining counts down to its end;
     * both are advanced only on the server.
     */
    private int elapsed;
    private int remaining;
    /**
     * Each cooldown drops by one per server tick in aiStep and blocks its attack while above zero;
     * laser and sonic share skillCooldown.
     */
    private int meleeCooldown;
    private int skillCooldown;
    private int shotCooldown;
    /**
     * Holds the last SEQUENCE value the animation controller acted on; starting at -1 makes the
     * first frame always reset.
     */
    private int renderSequence = -1;
    /**
     * Both fields are tickCount thresholds: one limits how often a new flight plan is made, the
     * other when the next strafe may start.
     */
    private int nextFlightPlanTick;
    private int nextStrafeTick;
    /**
     * The air waypoint currently being flown to, or null when there is none.
     */
    private Vec3 flightDestination;
    /**
     * The target locked in when the current action began; it is used until the action ends, even
     * if getTarget changes.
     */
    private LivingEntity victim;
    /**
     * The beam entity is reused across ticks of one laser or sonic action, and finishAction drops
     * the reference.
     */
    private GuardEnergyBeamEntity beam;

    /**
     * The kind argument only decides whether the wither movement control and no-gravity flag are
     * installed; health is refilled after construction so it matches the per-kind maximum.
     */
    public MechanicalGuardEntity(EntityType<? extends MechanicalGuardEntity> type, Level level, Kind kind) {
        super(type, level);
        xpReward = 100;
        setMechanicalRank(MechanicalRank.GUARD);
        setHealth(getMaxHealth());
        setPersistenceRequired();
        if (kind == Kind.WITHER) {
            moveControl = new WitherFlightMoveControl(this);
            setNoGravity(true);
        }
    }

    public Kind kind() {
        // Any type that is neither the wither nor the warden type is treated as REAPER.
        return getType() == ModEntities.MECHANICAL_WITHER.get() ? Kind.WITHER
                : getType() == ModEntities.MECHANICAL_WARDEN.get() ? Kind.WARDEN : Kind.REAPER;
    }

    public boolean flying() { return kind() == Kind.WITHER; }

    /**
     * Stats per kind: the wither has 500 health, 16 damage and 16 armor; the warden has 500
     * health, 30 damage, 20 armor and full knockback resistance; the reaper has 300 health, 20
     * damage and 16 armor.
     */
    public static AttributeSupplier.Builder createAttributes(Kind kind) {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, kind == Kind.REAPER ? 300 : 500)
                .add(Attributes.ATTACK_DAMAGE, kind == Kind.WARDEN ? 30 : kind == Kind.REAPER ? 20 : 16)
                .add(Attributes.ARMOR, kind == Kind.WARDEN ? 20 : 16)
                .add(Attributes.ARMOR_TOUGHNESS, kind == Kind.WARDEN ? 4 : 0)
                .add(Attributes.KNOCKBACK_RESISTANCE, kind == Kind.WARDEN ? 1 : 0.9)
                .add(Attributes.MOVEMENT_SPEED, kind == Kind.WARDEN ? 0.30 : kind == Kind.REAPER ? 0.29 : 0.23)
                .add(Attributes.FLYING_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override protected boolean supportsPromotion() { return false; }
    @Override public boolean isDedicatedGuard() { return true; }
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // The wither gets flying navigation that may path over fluids; the other kinds use the
        // superclass ground navigation.
        if (getType() == ModEntities.MECHANICAL_WITHER.get()) {
            FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
            nav.setCanFloat(true);
            return nav;
        }
        return super.createNavigation(level);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        // Every accessor this class reads, LASER_FIRING included, has to be defined here before
        // entityData can get or set it.
        super.defineSynchedData(b); b.define(ACTION, 0); b.define(SEQUENCE, 0); b.define(REVIVED, false); b.define(LASER_FIRING, false);
    }
    /**
     * This maps the stored ordinal back through Action.values(), so the enum order must stay the
     * same as the ordinals set in changeAction.
     */
    public Action action() { return Action.values()[entityData.get(ACTION)]; }
    public boolean hasRevived() { return entityData.get(REVIVED); }
    @Override public String modelId() { return "mechanical_" + kind().name().toLowerCase(Locale.ROOT); }
    @Override protected String movementName() { return flying() ? "fly" : "walk"; }
    @Override protected String actionName() { return switch (action()) {
        case SKULL -> "skull_fire";
        // elapsed advances only on the server, so for LASER the client controller checks the
        // synced LASER_FIRING flag instead of this split.
        case LASER -> elapsed < 28 ? "laser_charge" : "laser_fire";
        case MELEE -> kind() == Kind.REAPER ? "scythe_slash" : "melee";
        case SONIC -> "sonic_boom";
        case REVIVE -> "revive";
        default -> "idle";
    }; }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The combat goal claims MOVE and LOOK, so the stroll and look-around goals cannot run
        // while it is active.
        goalSelector.addGoal(1, new Goal() {
            { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
            @Override public boolean canUse() { return getTarget() != null && getTarget().isAlive() && canAttack(getTarget()); }
            // Ticking every tick keeps reach and line-of-sight checks in step with the per-tick
            // action timers.
            @Override public boolean requiresUpdateEveryTick() { return true; }
            @Override public void tick() {
                LivingEntity target = getTarget();
                if (target == null) return;
                getLookControl().setLookAt(target, 30.0F, 30.0F);
                // All thresholds below are squared block distances: 100 is 10², 576 is 24² and 784
                // is 28².
                double distance = distanceToSqr(target);
                // The wither repositions every tick, even during an action, but starts a new
                // attack only when idle. It prefers the laser when the target is at least 10
                // blocks away horizontally and within 24 blocks, and otherwise fires skulls up to
                // 28 blocks.
                if (flying()) {
                    updateAirCombatPosition(target);
                    if (action() != Action.NONE) return;
                    if (skillCooldown == 0 && horizontalDistanceToSqr(target) >= 100
                            && distance <= 576 && getSensing().hasLineOfSight(target)) {
                        tryStartSkill(Action.LASER, target);
                    } else if (shotCooldown == 0 && distance <= 784
                            && getSensing().hasLineOfSight(target)) {
                        tryStartSkill(Action.SKULL, target);
                    }
                    return;
                }
                if (action() != Action.NONE) {
                    // In the Warden's recovery frames, follow slowly if the target is out of reach.
                    boolean recovering = kind() == Kind.WARDEN
                            && ((action() == Action.MELEE && elapsed >= 4)
                            || (action() == Action.SONIC && elapsed >= 16));
                    // meleeReach is squared to match the squared distance; for the warden, 3.8
                    // squared is 14.44.
                    if (recovering && distance > meleeReach() * meleeReach()) {
                        getNavigation().moveTo(target, 0.8);
                    } else {
                        getNavigation().stop();
                    }
                    return;
                }
                if (distance > meleeReach() * meleeReach()) getNavigation().moveTo(target, 1.0);
                else getNavigation().stop();
                // The warden prefers the sonic boom when the target is out of melee reach but
                // within 24 blocks, and needs no line of sight for it; otherwise any ground guard
                // swings once the target is in reach and visible.
                if (kind() == Kind.WARDEN && skillCooldown == 0
                        && distance > meleeReach() * meleeReach()
                        && distance <= 576) {
                    tryStartSkill(Action.SONIC, target);
                } else if (meleeCooldown == 0
                        && distance <= meleeReach() * meleeReach()
                        && getSensing().hasLineOfSight(target)) {
                    tryStartSkill(Action.MELEE, target);
                }
            }
            // Clearing the plan timers makes the next activation plan a flight position at once.
            @Override public void stop() {
                getNavigation().stop();
                flightDestination = null;
                nextStrafeTick = nextFlightPlanTick = 0;
            }
        });
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Retaliation runs at a higher priority than picking the nearest attackable entity.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, this::canAttack));
    }

    /**
     * The squared distance on the X and Z axes only; height is ignored.
     */
    private double horizontalDistanceToSqr(LivingEntity target) {
        double dx = getX() - target.getX();
        double dz = getZ() - target.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Keeps the wither 12 to 20 blocks from the target horizontally (144 is 12², 400 is 20²) and 4
     * to 8 blocks above it, and picks a new spot when it drifts out of that band or loses sight.
     */
    private void updateAirCombatPosition(LivingEntity target) {
        double horizontal = horizontalDistanceToSqr(target);
        double height = getY() - target.getY();
        // Reposition when too close, too far, outside the 4-8 block height band, or without line of sight.
        boolean close = horizontal < 144;
        boolean reposition = close || horizontal > 400 || height < 4.0 || height > 8.0
                || !getSensing().hasLineOfSight(target);
        // Arriving within about 1.41 blocks of the waypoint (a squared distance of 2) counts as
        // reached.
        if (flightDestination != null && position().distanceToSqr(flightDestination) < 2) {
            flightDestination = null;
        }
        // A new plan is made at most once every 10 ticks.
        if (tickCount < nextFlightPlanTick) {
            return;
        }
        nextFlightPlanTick = tickCount + 10;
        // While the position is fine and a path is still being followed, the current waypoint is
        // kept.
        if (!reposition && flightDestination != null && !getNavigation().isDone()) {
            return;
        }
        // In a good position, the wither strafes at most once per 80 ticks and holds still between
        // strafes.
        boolean strafe = !reposition && tickCount >= nextStrafeTick;
        if (!reposition && !strafe) {
            holdFlightPosition();
            return;
        }

        double dx = getX() - target.getX();
        double dz = getZ() - target.getZ();
        // This is the bearing from the target to the guard; when the guard is almost straight
        // above (horizontal distance under 0.1 blocks), its own facing rotated by 90° is used
        // instead.
        double angle = horizontal < 0.01 ? Math.toRadians(getYRot() + 90.0F) : Math.atan2(dz, dx);
        // Even and odd entity ids circle in opposite directions, so two withers tend to split
        // apart.
        double side = (getId() & 1) == 0 ? 1.0 : -1.0;
        // A strafe turns the bearing by 0.45 radians, about 26 degrees.
        if (strafe) angle += side * 0.45;
        int pathAttempts = 0;
        // Up to 20 candidates are tried, each 16 blocks from the target: four heights above the
        // target's feet, highest first, times five angle offsets, starting with the bearing
        // itself.
        for (double lift : new double[]{6.0, 4.0, 2.0, 0.0}) {
            for (double offset : new double[]{0.0, side * 0.65, -side * 0.65, side * 1.3, -side * 1.3}) {
                Vec3 destination = target.position().add(
                        Math.cos(angle + offset) * 16.0, lift, Math.sin(angle + offset) * 16.0);
                // A candidate is skipped if its chunk is not loaded or the guard's box would
                // collide there.
                if (!level().hasChunkAt(BlockPos.containing(destination))
                        || !level().noCollision(this, getBoundingBox().move(destination.subtract(position())))) continue;
                // The height of 2.12 matches the wither muzzle; a candidate must have no block
                // between that point and the target's eyes.
                Vec3 firingPoint = destination.add(0.0, 2.12, 0.0);
                if (level().clip(new ClipContext(firingPoint, target.getEyePosition(),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this)).getType()
                        != HitResult.Type.MISS) continue;
                // Backing away from a target that is too close uses the faster 1.25 speed.
                if (getNavigation().moveTo(destination.x, destination.y, destination.z, close ? 1.25 : 1.0)) {
                    flightDestination = destination;
                    nextStrafeTick = tickCount + 80;
                    return;
                }
                // Only candidates that passed the checks but could not be pathed count here; after
                // four such failures the wither hovers in place.
                if (++pathAttempts >= 4) {
                    holdFlightPosition();
                    return;
                }
            }
        }
        holdFlightPosition();
    }

    /**
     * Setting the wanted position to the current spot makes the move control steer toward zero
     * velocity, and the extra 0.6 factor damps drift at once.
     */
    private void holdFlightPosition() {
        flightDestination = null;
        getNavigation().stop();
        getMoveControl().setWantedPosition(getX(), getY(), getZ(), 1.0);
        setDeltaMovement(getDeltaMovement().scale(0.6));
    }

    /**
     * Flight is done by steering velocity directly; walking inputs are zeroed each tick and
     * gravity is kept off.
     */
    private static final class WitherFlightMoveControl extends MoveControl {
        private WitherFlightMoveControl(Mob mob) { super(mob); }

        @Override public void tick() {
            mob.setNoGravity(true);
            mob.setSpeed(0.0F);
            mob.setXxa(0.0F); mob.setYya(0.0F); mob.setZza(0.0F);
            // A MOVE_TO is used for one tick only, because operation goes back to WAIT. Without a
            // new setWantedPosition, the next tick falls to the decay branch.
            if (operation == MoveControl.Operation.MOVE_TO) {
                operation = MoveControl.Operation.WAIT;
                Vec3 offset = new Vec3(
                        wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
                double distance = offset.length();
                // Speed is flying speed times the modifier, capped at 0.5; for example, 0.32 ×
                // 1.25 gives 0.4.
                double speed = Math.min(0.50, mob.getAttributeValue(Attributes.FLYING_SPEED)
                        * speedModifier);
                // The step is at most half the remaining distance, so at 0.4 blocks away with
                // speed 0.32 the step is 0.2. Velocity then moves 35% of the way toward it.
                Vec3 desired = distance < 0.05
                        ? Vec3.ZERO
                        : offset.scale(Math.min(speed, distance * 0.50) / distance);
                mob.setDeltaMovement(mob.getDeltaMovement().lerp(desired, 0.35));
            } else {
                // With no fresh target, velocity shrinks by 20% each tick.
                mob.setDeltaMovement(mob.getDeltaMovement().scale(0.8));
            }
        }
    }

    private double meleeReach() { return kind() == Kind.WARDEN ? 3.8 : 3.5; }

    /**
     * The range, cooldown and kind rules are checked again here, so callers outside the combat
     * goal are held to them; it works only on the server and only while idle.
     */
    public boolean tryStartSkill(Action next, LivingEntity target) {
        if (level().isClientSide || !isAlive() || action() != Action.NONE
                || target == null || !target.isAlive() || !canAttack(target)) return false;
        boolean allowed = switch (next) {
            case SKULL -> flying() && shotCooldown == 0 && distanceToSqr(target) <= 784;
            case LASER -> flying() && skillCooldown == 0 && distanceToSqr(target) <= 576;
            case MELEE -> !flying() && meleeCooldown == 0 && distanceToSqr(target) <= meleeReach() * meleeReach();
            case SONIC -> kind() == Kind.WARDEN && skillCooldown == 0 && distanceToSqr(target) <= 576;
            default -> false;
        };
        // The sonic boom is the one attack that skips the line-of-sight check.
        if (!allowed || (next != Action.SONIC && !getSensing().hasLineOfSight(target))) return false;
        victim = target; elapsed = 0;
        // The action lengths in ticks are: skull 16, laser 60, melee 18 for the reaper and 12
        // otherwise, and sonic 20.
        remaining = switch (next) {
            case SKULL -> 16; case LASER -> 60; case MELEE -> kind() == Kind.REAPER ? 18 : 12; case SONIC -> 20; default -> 0;
        };
        // Cooldowns: skulls 40 ticks; melee 20 for the warden and 26 otherwise; laser 240 and
        // sonic 120, both on the shared skillCooldown.
        if (next == Action.SKULL) shotCooldown = 40; else if (next == Action.MELEE) meleeCooldown = kind() == Kind.WARDEN ? 20 : 26; else skillCooldown = next == Action.LASER ? 240 : 120;
        // Ground guards stop walking when an attack starts, while the wither keeps flying.
        changeAction(next); if (!flying()) getNavigation().stop(); return true;
    }

    /**
     * It is called a second time with LASER at tick 28, which sets LASER_FIRING and bumps
     * SEQUENCE, so the client switches from the charge animation to the fire animation.
     */
    private void changeAction(Action value) {
        // The laser's firing phase is synced separately so clients can pick the right animation.
        entityData.set(LASER_FIRING, value == Action.LASER && elapsed >= 28);
        entityData.set(ACTION, value.ordinal());
        entityData.set(SEQUENCE, entityData.get(SEQUENCE) + 1);
    }

    private Vec3 muzzle() {
        // Raised to head height and pushed slightly forward along the view direction.
        return position().add(0.0, kind() == Kind.WARDEN ? 1.8 : 2.12, 0.0)
                .add(getViewVector(1.0F).scale(0.45));
    }
    /**
     * A unit vector from the muzzle to the victim's eyes; it needs victim to be set.
     */
    private Vec3 aim() { return victim.getEyePosition().subtract(muzzle()).normalize(); }

    @Override public void aiStep() {
        super.aiStep(); if (level().isClientSide) return;
        // Cooldowns tick down whether or not an action is running, and never go below zero.
        meleeCooldown = Math.max(0, meleeCooldown - 1);
        skillCooldown = Math.max(0, skillCooldown - 1);
        shotCooldown = Math.max(0, shotCooldown - 1);
        if (flying() && getTarget() != null && getTarget().isAlive()) {
            // The flying guard always turns to face its target.
            faceTarget(getTarget());
        }
        if (action() == Action.NONE) return;
        // A dead guard ends its action at once, which also removes any beam.
        if (!isAlive()) { finishAction(); return; }
        // Both counters move before the action's work is done, so the first processed tick sees
        // elapsed at 1.
        elapsed++;
        remaining--;
        // Revive freezes the guard until its ticks run out and skips every victim check.
        if (action() == Action.REVIVE) { setDeltaMovement(Vec3.ZERO); getNavigation().stop(); if (remaining <= 0) finishAction(); return; }
        // The action is cancelled if the victim dies, changes level, can no longer be attacked or
        // goes beyond 32 blocks (1024 is 32²).
        if (victim == null || !victim.isAlive() || victim.level() != level() || !canAttack(victim) || distanceToSqr(victim) > 1024) { finishAction(); return; }
        faceTarget(victim);
        switch (action()) {
            case SKULL -> {
                // On tick 6, two skulls are fired from points 1.15 blocks to the left and right of
                // the muzzle.
                if (elapsed == 6) {
                    for (int side : new int[]{-1, 1}) {
                        MechanicalWitherSkullEntity skull = new MechanicalWitherSkullEntity(level(), this);
                        // Horizontal vector perpendicular to the aim direction.
                        Vec3 right = new Vec3(
                                -aim().z, 0.0, aim().x);
                        Vec3 start = muzzle().add(
                                right.scale(side * 1.15));
                        skull.setPos(start);
                        // Each skull aims from its own start point, so both paths meet at the
                        // victim's eyes.
                        Vec3 direction = victim.getEyePosition()
                                .subtract(start).normalize();
                        // No spread: each skull flies straight at the victim.
                        skull.shoot(direction.x, direction.y, direction.z, 0.85F, 0.0F);
                        level().addFreshEntity(skull);
                    }
                    playSound(SoundEvents.WITHER_SHOOT, 0.7F, 0.8F);
                }
            }
            case LASER -> {
                // Every tick, a ray of up to 24 blocks is cast from the muzzle and stops at the
                // first block collider; fluids are ignored.
                Vec3 start = muzzle(), end = start.add(aim().scale(24));
                BlockHitResult clip = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (clip.getType() != HitResult.Type.MISS) end = clip.getLocation();
                // Phase 0 is charging and phase 1 is firing. The charge ramps up, for example
                // elapsed 14 gives 0.5, and reaches 1 from tick 28 on.
                showBeam(start, end, elapsed < 28 ? 0 : 1, Math.min(1F, elapsed / 28F));
                // Tick 28 ends the charge and switches the synced state to firing.
                if (elapsed == 28) {
                    changeAction(Action.LASER);
                    playSound(SoundEvents.BEACON_ACTIVATE, 0.8F, 0.6F);
                }
                // Damage lands on ticks 28, 38, 48 and 58, which makes four hits of 8 before the
                // 60-tick action ends.
                if (elapsed >= 28 && (elapsed - 28) % 10 == 0) damageRay(start, end, 8.0F, false);
            }
            case MELEE -> {
                // The hit comes on tick 4 for the warden and tick 6 otherwise, and reach and sight
                // are checked again; a victim that has moved away takes no hit, but the action
                // still runs to its end.
                if (elapsed == (kind() == Kind.WARDEN ? 4 : 6) && distanceToSqr(victim) <= meleeReach() * meleeReach()
                        && getSensing().hasLineOfSight(victim)) {
                    // Knockback applies only when the hit deals damage; the x and z arguments
                    // point from the victim toward the guard, the usual form for pushing away from
                    // the attacker.
                    if (doHurtTarget(victim)) victim.knockback(kind() == Kind.WARDEN ? 0.9 : 0.4, getX() - victim.getX(), getZ() - victim.getZ());
                    playSound(SoundEvents.IRON_GOLEM_ATTACK, 0.8F, 0.7F);
                }
            }
            // On tick 16, the sonic boom shows a phase-2 beam and deals 20 damage along a straight
            // line to the eyes, with no block check.
            case SONIC -> { if (elapsed == 16) { Vec3 start = muzzle(), end = victim.getEyePosition(); showBeam(start, end, 2, 1F); damageRay(start, end, 20.0F, true); playSound(SoundEvents.WARDEN_SONIC_BOOM, 0.7F, 1.0F); } }
            default -> { }
        }
        if (remaining <= 0) finishAction();
    }

    /**
     * atan2 gives an angle measured from +X; subtracting 90 turns it into yaw, where 0 faces +Z.
     * For a target due +Z, 90 − 90 gives 0. Body and head are snapped to it together.
     */
    private void faceTarget(LivingEntity livingTarget) {
        getLookControl().setLookAt(livingTarget, 90.0F, 90.0F);
        float yaw = (float) (Math.atan2(livingTarget.getZ() - getZ(), livingTarget.getX() - getX()) * 180.0 / Math.PI) - 90.0F;
        setYRot(yaw); setYHeadRot(yaw); setYBodyRot(yaw);
    }

    private void damageRay(Vec3 start, Vec3 end, float damage, boolean sonic) {
        // The box around the segment only narrows the search; each candidate is then tested
        // against its own box, inflated by 0.35 for the laser and 0.65 for the sonic boom.
        AABB bounds = new AABB(start, end).inflate(sonic ? 0.65 : 0.35);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, bounds, e -> e.isAlive() && canAttack(e))) {
            // A target counts as hit if its inflated box contains the start point or the segment
            // crosses it.
            if (!target.getBoundingBox().inflate(sonic ? 0.65 : 0.35).contains(start)
                    && target.getBoundingBox().inflate(sonic ? 0.65 : 0.35).clip(start, end).isEmpty()) continue;
            if (target.hurt(sonic ? damageSources().sonicBoom(this) : damageSources().mobAttack(this),
                    supportedAttackDamage(damage))) {
                applySupportedAttack(target); if (sonic) target.knockback(0.9, getX() - target.getX(), getZ() - target.getZ());
            }
        }
    }

    private void showBeam(Vec3 start, Vec3 end, int phase, float charge) {
        // A live beam is refreshed in place; a new one is spawned only when none exists or the old
        // one was removed.
        if (beam == null || beam.isRemoved()) { beam = new GuardEnergyBeamEntity(level()); beam.refresh(this, start, end, phase, charge); level().addFreshEntity(beam); }
        else beam.refresh(this, start, end, phase, charge);
    }

    private void finishAction() {
        // A phase-2 sonic beam stays in the world; only other beams are discarded, and the
        // reference is dropped in both cases.
        if (beam != null && beam.getPhase() != 2) beam.discard(); beam = null; victim = null; remaining = 0; changeAction(Action.NONE);
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        // During a revive, every damage type except GENERIC_KILL is refused.
        if (action() == Action.REVIVE && !source.is(DamageTypes.GENERIC_KILL)) return false;
        return super.hurt(source, amount);
    }

    @Override public void die(DamageSource source) {
        // The reaper's first non-kill-command death becomes a 60-tick revive at full health with
        // its target cleared; the early return skips the normal death.
        if (!level().isClientSide && kind() == Kind.REAPER && !hasRevived() && !source.is(DamageTypes.GENERIC_KILL)) {
            finishAction(); entityData.set(REVIVED, true); setHealth(getMaxHealth()); deathTime = 0; remaining = 60; elapsed = 0; changeAction(Action.REVIVE); setTarget(null); getNavigation().stop();
            playSound(SoundEvents.TOTEM_USE, 0.7F, 0.65F); return;
        }
        finishAction(); super.die(source);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // When SEQUENCE changes, the animation is forced to reset, so each new action plays from
        // its first frame.
        c.add(new AnimationController<>(this, "guard", 0, state -> {
            int sequence = entityData.get(SEQUENCE);
            if (sequence != renderSequence) { renderSequence = sequence; state.getController().forceAnimationReset(); }
            String name = !isAlive() ? "death" : action() == Action.LASER
                    ? (isLaserFiring() ? "laser_fire" : "laser_charge")
                    : action() != Action.NONE ? actionName() : state.isMoving() ? movementName() : "idle";
            // Only the idle and movement animations loop; action and death animations stop on
            // their last frame.
            return state.setAndContinue(RawAnimation.begin().then("animation." + modelId() + "." + name,
                    action() == Action.NONE && isAlive() ? Animation.LoopType.LOOP : Animation.LoopType.HOLD_ON_LAST_FRAME));
        }));
        // The hurt animation plays only while the guard is alive and idle, so it never overlaps an
        // attack.
        c.add(new AnimationController<>(this, "hurt", 0, s -> hurtTime > 0 && isAlive() && action() == Action.NONE
                ? s.setAndContinue(RawAnimation.begin().thenPlay("animation." + modelId() + ".hurt")) : PlayState.STOP));
    }
    // Whether the laser is in its firing phase; synced for the client animation.
    private static final EntityDataAccessor<Boolean> LASER_FIRING = SynchedEntityData.defineId(
            MechanicalGuardEntity.class, EntityDataSerializers.BOOLEAN);
    private boolean isLaserFiring() { return entityData.get(LASER_FIRING); }
    /**
     * The revive flag, the revive ticks left (0 unless reviving) and skillCooldown are stored;
     * other cooldowns and actions are not.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("GuardRevived", hasRevived()); tag.putInt("GuardReviveTicks", action() == Action.REVIVE ? remaining : 0); tag.putInt("GuardSkillCooldown", skillCooldown); }
    /**
     * Loaded values are clamped to 0–240 for the cooldown and 0–60 for revive ticks. For example,
     * 25 ticks left gives elapsed 35, and only a reaper resumes REVIVE.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); entityData.set(REVIVED, tag.getBoolean("GuardRevived")); skillCooldown = Math.clamp(tag.getInt("GuardSkillCooldown"), 0, 240); remaining = Math.clamp(tag.getInt("GuardReviveTicks"), 0, 60); if (remaining > 0 && kind() == Kind.REAPER) { elapsed = 60 - remaining; changeAction(Action.REVIVE); } }
}
