// Stand-in for Minecraft's ThrowableProjectile: an owned projectile that flies with its gravity and
// drag, finds the first block or entity along each tick's path and hands the hit to onHit.
package net.minecraft.world.entity.projectile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class ThrowableProjectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        setOwner(shooter);
    }

    public void setOwner(@Nullable Entity owner) { this.owner = owner; ownerId = owner == null ? null : owner.getUUID(); }
    @Nullable public Entity getOwner() {
        if (owner == null && ownerId != null) owner = level().getEntity(ownerId);
        return owner;
    }
    protected double getDefaultGravity() { return 0.03; }
    protected double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    /** Sends it along (x, y, z) at the speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) (Mth.RAD_TO_DEG * Math.atan2(motion.x, motion.z)));
        setXRot((float) (Mth.RAD_TO_DEG * Math.atan2(motion.y, motion.horizontalDistance())));
    }

    /** Living, pickable entities other than the owner. */
    protected boolean canHitEntity(Entity target) { return target.canBeHitByProjectile() && target != getOwner(); }
    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }
    protected void onHitEntity(EntityHitResult result) {}
    /**
     * Empty here; in Minecraft the struck block's own reaction to a projectile hit also runs.
     */
    protected void onHitBlock(BlockHitResult result) {}

    @Override public void tick() {
        super.tick();
        Vec3 start = position(), motion = getDeltaMovement(), end = start.add(motion);
        HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 reach = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
        HitResult entityHit = level().getEntities(this, getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity).stream()
                .flatMap(e -> e.getBoundingBox().inflate(0.3).clip(start, reach).map(at -> Map.entry(e, at.distanceToSqr(start))).stream())
                .min(Map.Entry.comparingByValue()).map(nearest -> new EntityHitResult(nearest.getKey())).orElse(null);
        if (entityHit != null) hit = entityHit;
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved()) return;
        setPos(end);
        // Drag here is 0.99 even in water, whereas Minecraft slows a projectile in water by 0.8 a
        // tick.
        setDeltaMovement(motion.scale(0.99).add(0.0, -getGravity(), 0.0));
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (ownerId != null) tag.putUUID("Owner", ownerId); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; owner = null; }
}
