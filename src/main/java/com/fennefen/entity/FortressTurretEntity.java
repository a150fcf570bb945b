/*
 * A fixed turret bound to a brain commander at a slot block. bind stores the owner, slot and
 * anchor and copies the brain's level into the tier, which sets health to 80 per tier and damage
 * to 6 + 2·tier. Every server tick pins it to its anchor facing yaw 0. Every fifth tick it checks
 * its owner, stands down when the owner is stale or unpowered, and picks the nearest attackable
 * entity within 24 blocks. It then turns its head and synced cannon pitch toward the target and
 * fires a bolt once aligned, unobstructed and off cooldown.
 */
package com.fennefen.entity;

import com.fennefen.fortress.BrainTerritories;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FortressTurretEntity extends AnimatedMechanicalEntity {
    /**
     * Synced tier, 1–4, so clients can render it.
     */
    private static final EntityDataAccessor<Integer> TIER = SynchedEntityData.defineId(
            FortressTurretEntity.class, EntityDataSerializers.INT);
    /**
     * Synced cannon pitch in degrees, positive upward, limited to the range -45 to 60 when set.
     */
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(
            FortressTurretEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Game time of the last shot; saved so that the cooldown survives reloads.
     */
    public long lastShot;
    /**
     * Slot block the turret was bound to; it is the key for the BrainTerritories drop claim.
     */
    public BlockPos slot;
    /**
     * Position restored every server tick, so the turret cannot be displaced.
     */
    private Vec3 anchor;

    /**
     * Last living owner seen and when it was seen. Neither is saved, so after a reload the turret
     * stands down until it finds its owner again.
     */
    private BrainCommanderEntity lastBrain; private long lastBrainSeen;
    public FortressTurretEntity(EntityType<? extends FortressTurretEntity> type, Level level) {
        super(type, level); setNoGravity(true);
        setPersistenceRequired(); xpReward = 8;
        // Head rotation is aimed manually in aiStep
        lookControl = new LookControl(this) { @Override public void tick() { } };
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes().add(Attributes.MAX_HEALTH, 80.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D).add(Attributes.ARMOR, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D).add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder); builder.define(TIER, 1); builder.define(PITCH, 0.0F);
    }
    @Override public String modelId() { return "fortress_turret_entity"; }
    @Override protected String actionName() { return "shoot"; }
    @Override protected String movementName() { return "idle"; }
    @Override protected boolean supportsPromotion() { return false; }
    @Override protected void registerGoals() { }
    @Override public void travel(Vec3 movement) { setDeltaMovement(Vec3.ZERO); }
    @Override public boolean isPushable() { return false; }
    @Override public void push(double x, double y, double z) { }
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    public int turretTier() { return entityData.get(TIER); }
    public float cannonPitch() { return entityData.get(PITCH); }
    /**
     * Same clamp that the firing check's alignment test depends on.
     */
    public void setCannonPitch(float pitch) { entityData.set(PITCH, Mth.clamp(pitch, -45.0F, 60.0F)); }
    public void setTurretTier(int tier) {
        // The health fraction is taken before max health changes, so it is preserved. For example,
        // 40/80 at tier 1 becomes 120/240 at tier 3.
        int t = Math.clamp(tier, 1, 4); float ratio = getHealth() / getMaxHealth();
        entityData.set(TIER, t);
        // Tier 4 gives 320 max health and 14 attack damage.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(80 * t);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6 + 2 * t);
        setHealth(ratio * getMaxHealth());
    }
    public void bind(BrainCommanderEntity brain, BlockPos pos) {
        getPersistentData().putUUID("BrainOwner", brain.getUUID());
        // The turret is centred on the slot's top face, and that spot becomes its anchor.
        slot = pos.immutable(); setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        anchor = position(); setTurretTier(brain.brainLevel());
        lastBrain = brain; lastBrainSeen = level().getGameTime();
    }

    @Override public void aiStep() {
        super.aiStep(); setDeltaMovement(Vec3.ZERO);
        if (level().isClientSide) return;
        // A turret spawned without bind anchors wherever it first ticks.
        if (anchor == null) anchor = position();
        setPos(anchor.x, anchor.y, anchor.z); setYRot(0.0F); yBodyRotO = yBodyRot = 0.0F;
        // Pinning runs every tick, even while dead or with no AI; the combat logic below runs only
        // every fifth tick.
        if (!isAlive() || isNoAi() || tickCount % 5 != 0) return;
        ServerLevel server = (ServerLevel) level();
        // A turret with no stored owner skips all owner checks and fights unconditionally.
        if (getPersistentData().hasUUID("BrainOwner")) {
            Entity owner = server.getEntity(getPersistentData().getUUID("BrainOwner"));
            // An owner that is not currently loaded leaves lastBrain and lastBrainSeen unchanged,
            // so the 200-tick staleness check below applies.
            if (owner instanceof BrainCommanderEntity brain && brain.isAlive()) {
                lastBrain = brain; lastBrainSeen = server.getGameTime();
                if (turretTier() != brain.brainLevel()) setTurretTier(brain.brainLevel());
            }
            // Stand down when the owning brain is unseen for too long or unpowered
            if (lastBrain == null || server.getGameTime() - lastBrainSeen > 200L ||
                    lastBrain.isAlive() && !lastBrain.powered()) { setTarget(null); return; }
        }
        // Range and aim are measured from a point 0.82 blocks above the feet. 576 is 24 blocks
        // squared.
        Vec3 mouth = position().add(0.0D, 0.82D, 0.0D);
        LivingEntity target = getTarget();
        // The current target is kept while it remains valid; a new one is searched for only when
        // it does not.
        if (target == null || !target.isAlive() || !canAttack(target) ||
                target.distanceToSqr(mouth) > 576.0D) {
            target = server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(24.0D),
                            entity -> entity.isAlive() && canAttack(entity) &&
                                    entity.distanceToSqr(mouth) <= 576.0D).stream()
                    .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(mouth))).orElse(null);
            setTarget(target);
        }
        if (target == null) return;
        var delta = target.getEyePosition().subtract(mouth);
        // Minecraft yaw, where 0 faces +Z. A target due +X gives atan2(-1, 0) = -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
        // Positive when the target is above. For a rise of 1 over a horizontal distance of 1, the
        // pitch is 45 degrees.
        float pitch = (float) Math.toDegrees(Math.atan2(delta.y, delta.horizontalDistance()));
        // The head turns at most 15 degrees and the cannon at most 10 degrees per run, so aiming
        // takes several runs.
        setYHeadRot(Mth.approachDegrees(getYHeadRot(), yaw, 15.0F));
        entityData.set(PITCH, Mth.approachDegrees(cannonPitch(), Mth.clamp(pitch, -45.0F, 60.0F), 10.0F));
        // The muzzle sits 0.95 blocks from the mouth along the aim line.
        Vec3 muzzle = mouth.add(delta.normalize().scale(0.95D));
        BlockPos muzzlePos = BlockPos.containing(muzzle);
        // Firing requires the head within 10 degrees of the aim and the pitch within 10 degrees of
        // the unclamped angle, so targets steeper than the clamp are never fired on. It also
        // requires a muzzle block with no collision shape and a cooldown of max(12, 32 − 4·tier)
        // ticks, which is 28 at tier 1 and 16 at tier 4.
        if (Math.abs(Mth.wrapDegrees(getYHeadRot() - yaw)) > 10.0F ||
                Math.abs(cannonPitch() - pitch) > 10.0F ||
                !server.getBlockState(muzzlePos).getCollisionShape(server, muzzlePos).isEmpty() ||
                server.getGameTime() - lastShot < Math.max(12, 32 - 4 * turretTier())) return;
        // Any collider between the muzzle and the target's eyes blocks the shot.
        if (server.clip(new ClipContext(muzzle, target.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) return;
        Vec3 shot = target.getEyePosition().subtract(muzzle);
        MechanicalBoltEntity bolt = new MechanicalBoltEntity(server, this);
        bolt.setPos(muzzle);
        // Speed 2.0 with 0.3 inaccuracy; beginAction(8) plays the shoot animation.
        bolt.shoot(shot.x, shot.y, shot.z, 2.0F, 0.3F); server.addFreshEntity(bolt);
        lastShot = server.getGameTime(); beginAction(8);
        playSound(SoundEvents.DISPENSER_LAUNCH, 0.45F, 1.5F);
    }

    @Override protected void dropFromLootTable(DamageSource source, boolean recent) {
        // Loot drops only on the server for a bound turret with a known slot, and only when
        // BrainTerritories grants that slot's claim.
        if (!(level() instanceof ServerLevel server) || slot == null ||
                !getPersistentData().hasUUID("BrainOwner") || !BrainTerritories.get(server).claimDrop(slot)) return;
        super.dropFromLootTable(source, recent);
    }
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); tag.putInt("TurretTier", turretTier());
        tag.putFloat("CannonPitch", cannonPitch()); tag.putLong("LastShot", lastShot);
        if (slot != null) tag.putLong("TurretSlot", slot.asLong());
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        // The health read by super is captured before the tier rescales it, then restored and
        // capped at the new max. A missing TurretTier reads 0 and clamps to tier 1.
        super.readAdditionalSaveData(tag); float health = getHealth();
        setTurretTier(tag.getInt("TurretTier")); setHealth(Math.min(health, getMaxHealth()));
        entityData.set(PITCH, tag.getFloat("CannonPitch")); lastShot = tag.getLong("LastShot");
        if (tag.contains("TurretSlot")) slot = BlockPos.of(tag.getLong("TurretSlot"));
        // The anchor is rebuilt from the loaded position, because the anchor itself is not saved.
        anchor = position();
    }
}
