/*
 * A flying support mob that stays near a mechanical ally and keeps a kind-specific effect on
 * nearby mechanical hostiles, while never landing melee hits itself. On the server, aiStep runs
 * applySupportAura every tenth tick. That call refreshes effects and may start a support action,
 * with nextSupportAction keeping the action at least 40 ticks apart. The single movement goal
 * re-picks an anchor every 20 ticks and backs away from a close target. Otherwise it hovers beside
 * the anchor and takes on the anchor's target. Without an anchor it follows a commander's patrol
 * or wanders. Kind fixes both the model id and the effect.
 */
package com.fennefen.entity;

import com.fennefen.registry.ModMobEffects;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class MechanicalSupportDroneEntity extends AnimatedMechanicalEntity {
    private final Kind kind;
    /**
     * Tick count before which no new support action starts; it begins at 0, so the first
     * successful aura can start one at once.
     */
    private int nextSupportAction;

    public enum Kind {
        HEALING("healing_drone"), IGNITION("ignition_drone"), FROST("frost_drone");
        final String model;
        Kind(String model) { this.model = model; }
    }

    public MechanicalSupportDroneEntity(EntityType<? extends MechanicalSupportDroneEntity> type,
                                        Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = 4;
        // The drone has no gravity and a hovering flying move control, so it stays airborne rather
        // than falling between moves.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public String modelId() { return kind.model; }

    public Kind supportKind() { return kind; }

    @Override
    protected String actionName() { return "support"; }

    @Override
    protected String movementName() { return "fly"; }

    @Override
    protected boolean supportsPromotion() { return false; }

    /**
     * Melee always fails, so a target only drives fleeing, looking and the aura-free follow logic.
     */
    @Override
    public boolean doHurtTarget(Entity target) { return false; }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        // Doors cannot be opened, but paths may lead through doors that are already open.
        nav.setCanPassDoors(true);
        nav.setCanFloat(true);
        return nav;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new SupportFlightGoal());
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Target candidates must be visible and pass this drone's canAttack check.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, true, this::canAttack));
    }

    public Holder<MobEffect> supportEffect() {
        return switch (kind) {
            case HEALING -> MobEffects.REGENERATION;
            case IGNITION -> ModMobEffects.IGNITION_SUPPORT;
            case FROST -> ModMobEffects.FROST_SUPPORT;
        };
    }

    /** Applies the support aura to nearby mechanical hostiles. */
    public int applySupportAura() {
        if (level().isClientSide || !isAlive()) return 0;
        int applied = 0;
        Holder<MobEffect> effect = supportEffect();
        // The inflated box is a coarse query, and the squared-distance test of 25 trims it to a
        // 5-block sphere.
        var allies = level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(5.0),
                entity -> entity != this && entity.isAlive()
                        && isMechanicalHostile(entity)
                        && distanceToSqr(entity) <= 25.0);
        for (var ally : allies) {
            var before = ally.getEffect(effect);
            // The effect is applied when it is missing, or when it is amplifier 0 with 50 or fewer
            // ticks left, so stronger effects are never replaced. For example, an ally at 60 ticks
            // is skipped and one at 50 gets a fresh 100. Because the aura runs every 10 ticks,
            // allies in range are renewed before expiry.
            if (before == null || before.getAmplifier() == 0 && before.getDuration() <= 50) {
                // Each application lasts 100 ticks at amplifier 0, is not ambient, shows no
                // particles and names this drone as source.
                ally.addEffect(new MobEffectInstance(effect, 100, 0, false, false), this);
                applied++;
            }
        }
        // The action only starts when at least one ally was refreshed and the cooldown has passed.
        if (applied > 0 && tickCount >= nextSupportAction) {
            beginAction(24);
            nextSupportAction = tickCount + 40;
        }
        return applied;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide && isAlive() && !isNoAi()
                && (tickCount + getId()) % 10 == 0) {
            applySupportAura();
        }
    }

    private final class SupportFlightGoal extends Goal {
        private MechanicalHostileEntity anchor;
        private int reconsider;

        SupportFlightGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean canUse() { return true; }
        @Override public boolean canContinueToUse() { return true; }
        /**
         * The goal is always active and ticks every game tick, so the reconsider countdown
         * measures real ticks.
         */
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            // reconsider starts at 0, so an anchor is chosen on the first tick and then every 20
            // ticks.
            if (--reconsider <= 0) {
                reconsider = 20;
                // Healing drones rank candidates by health fraction, lowest first, and other kinds
                // rank those with a target (0) before those without (1). Ties go to the nearest.
                // For example, allies at 6/12 and 10/20 both score 0.5, so the closer one wins.
                anchor = level().getEntitiesOfClass(MechanicalHostileEntity.class,
                        getBoundingBox().inflate(20.0),
                        e -> e != MechanicalSupportDroneEntity.this && e.isAlive()
                                && !(e instanceof MechanicalSupportDroneEntity)
                                && !(e instanceof ConstructionDroneEntity)
                                // A commander is only tended while it is damaged.
                                && (!(e instanceof BrainCommanderEntity) || e.getHealth() < e.getMaxHealth())
                                // A turret is only tended while it is damaged or engaged.
                                && (!(e instanceof FortressTurretEntity)
                                        || e.getHealth() < e.getMaxHealth() || e.getTarget() != null))
                        .stream()
                        .min(Comparator.<MechanicalHostileEntity>comparingDouble(e ->
                                        kind == Kind.HEALING ? e.getHealth() / e.getMaxHealth()
                                                : (e.getTarget() != null ? 0 : 1))
                                .thenComparingDouble(MechanicalSupportDroneEntity.this::distanceToSqr))
                        .orElse(null);
            }

            LivingEntity threat = getTarget();
            // A target closer than 4 blocks (16 squared) makes the drone move 3 blocks
            // horizontally away and 0.5 up at speed 1.2, skipping all anchor logic that tick.
            if (threat != null && threat.isAlive() && distanceToSqr(threat) < 16.0) {
                Vec3 away = position().subtract(threat.position()).multiply(1.0, 0.0, 1.0).normalize().scale(3.0);
                navigation.moveTo(getX() + away.x, getY() + 0.5, getZ() + away.z, 1.2);
                getLookControl().setLookAt(threat, 20.0F, 20.0F);
                return;
            }
            // Following the commander needs a stored owner UUID, a server level, and a living
            // commander resolved from it; failing any of these falls through to roaming.
            if (anchor == null || !anchor.isAlive()) {
                // A fortress drone follows its commander's patrol.
                if (getPersistentData().hasUUID("BrainOwner")
                        && level() instanceof ServerLevel server
                        && server.getEntity(getPersistentData().getUUID("BrainOwner"))
                                instanceof BrainCommanderEntity commander && commander.isAlive()) {
                    updateFortressPatrol(commander);
                    return;
                }
                // Roam the operating area when left without a living anchor.
                if (navigation.isDone() && tickCount % 40 == 0) {
                    BlockPos ground = level().getHeightmapPos(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockPosition());
                    // The wander height aims for 1.5 above the ground but stays within 1 block of
                    // the current height. With Y=70 and ground 64, max(69, 65.5)=69 and min(71,
                    // 69)=69, so the drone descends one block per wander step.
                    double hover = Math.min(getY() + 1.0, Math.max(getY() - 1.0, ground.getY() + 1.5));
                    // nextInt(7)-3 gives horizontal offsets from -3 to 3.
                    navigation.moveTo(getX() + random.nextInt(7) - 3.0, hover,
                            getZ() + random.nextInt(7) - 3.0, 0.7);
                }
                return;
            }
            // Id parity places drones on opposite sides of the anchor, 1.5 blocks along X, 2.2
            // above and 1.2 along +Z.
            double fx = anchor.getX() + ((getId() & 1) == 0 ? 1.5 : -1.5);
            double fy = anchor.getY() + 2.2;
            double fz = anchor.getZ() + 1.2;
            // A squared threshold of 1.2 means the drone stops once within about 1.1 blocks of its
            // slot.
            if (distanceToSqr(fx, fy, fz) > 1.2) {
                navigation.moveTo(fx, fy, fz, 1.0);
            } else {
                navigation.stop();
            }
            getLookControl().setLookAt(anchor, 20.0F, 20.0F);
            // The anchor's target is adopted only when the drone has none and canAttack allows it;
            // that target then triggers the flee branch when near.
            if (getTarget() == null && anchor.getTarget() != null && canAttack(anchor.getTarget())) {
                setTarget(anchor.getTarget());
            }
        }
    }
}
