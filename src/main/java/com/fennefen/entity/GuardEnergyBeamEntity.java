/*
 * A short-lived beam entity with no physics and no gravity. Its owner calls refresh to set its
 * start position, end offset, phase, strength and owner id, and the last four are synced so
 * clients can find the owner and the beam's extent. On the server, tick discards the beam once its
 * owner is gone, is in another level, or has stopped refreshing it for longer than a
 * phase-dependent window. A beam is never kept across a save and load.
 */
package com.fennefen.entity;

import com.fennefen.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class GuardEnergyBeamEntity extends Entity {
    /**
     * Starts at -1 until the first refresh stores the owner's entity id, which clients use to look
     * up the owner.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(GuardEnergyBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(GuardEnergyBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> STRENGTH = SynchedEntityData.defineId(GuardEnergyBeamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Holds the end as an offset from the beam's position rather than an absolute point.
     */
    private static final EntityDataAccessor<Vector3f> END = SynchedEntityData.defineId(GuardEnergyBeamEntity.class, EntityDataSerializers.VECTOR3);
    private MechanicalGuardEntity owner;
    /**
     * Game time of the last refresh, which tick compares against to expire the beam.
     */
    private long refreshed;

    public GuardEnergyBeamEntity(EntityType<? extends GuardEnergyBeamEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public GuardEnergyBeamEntity(Level level) {
        this(ModEntities.GUARD_ENERGY_BEAM.get(), level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(PHASE, 0);
        builder.define(STRENGTH, 0.0F);
        builder.define(END, new Vector3f());
    }

    /**
     * Charge is clamped to the range 0 to 1, so 1.7 is stored as 1.0 and -0.2 as 0.0; the end is
     * stored as to minus from.
     */
    public void refresh(MechanicalGuardEntity source, Vec3 from, Vec3 to, int phase, float charge) {
        this.owner = source;
        this.refreshed = this.level().getGameTime();
        this.setPos(from);
        this.entityData.set(OWNER, source.getId());
        this.entityData.set(PHASE, phase);
        this.entityData.set(STRENGTH, Math.max(0.0F, Math.min(1.0F, charge)));
        this.entityData.set(END, to.subtract(from).toVector3f());
    }

    /**
     * The owner field is only set on the server, so clients resolve the owner through the synced
     * id instead.
     */
    public Entity getOwner() { return this.level().isClientSide ? this.level().getEntity(this.entityData.get(OWNER)) : this.owner; }
    public int getPhase() { return this.entityData.get(PHASE); }
    public float getStrength() { return this.entityData.get(STRENGTH); }
    public Vec3 getEndOffset() { return new Vec3(this.entityData.get(END)); }
    /**
     * The box spans from position to position plus offset, grown by 1.2 on every side; an offset
     * of (10,0,0) from the origin gives x from -1.2 to 11.2.
     */
    public AABB getBeamBounds() { return new AABB(this.position(), this.position().add(this.getEndOffset())).inflate(1.2D); }
    /**
     * 16384 is 128 squared, so the beam renders within 128 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 16384.0D; }
    @Override public boolean canUsePortal(boolean allowVehicles) { return false; }

    /**
     * Phase 2 allows up to 10 ticks since the last refresh and any other phase allows 3; a phase 0
     * beam refreshed at game time 100 is discarded at 104.
     */
    @Override
    public void tick() {
        super.tick();
        // The beam only lives while its caster keeps refreshing it
        if (!this.level().isClientSide && (this.owner == null || !this.owner.isAlive() || this.owner.isRemoved() || this.owner.level() != this.level() || this.level().getGameTime() - this.refreshed > (this.getPhase() == 2 ? 10 : 3))) this.discard();
    }

    /**
     * Loading a saved beam discards it at once, and nothing is written on save.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { this.discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
