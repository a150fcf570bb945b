// Stand-in for Minecraft's Entity: position, motion and box, synced data, persistent data, fire and
// freezing, saving and loading. Moving collides with blocks as full cubes.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    public enum RemovalReason { KILLED, DISCARDED }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected final RandomSource random;
    private UUID uuid;
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private EntityDimensions dimensions;
    private AABB bb;
    public int tickCount;
    public boolean noPhysics;
    private boolean noGravity, onGround;
    private RemovalReason removalReason;
    private int remainingFireTicks, ticksFrozen;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Drawn from the level's random, so a world replays the same from its seed.
        this.random = RandomSource.create(level.random.nextLong());
        // Raw random bits with no version or variant set, unlike Minecraft's version 4 UUIDs.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    /** Data kept with the entity across saves, for any mod's use. */
    public CompoundTag getPersistentData() { return persistentData; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    // Position, rotation and size.
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; bb = dimensions.makeBoundingBox(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z); setYRot(yRot); setXRot(xRot);
    }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yaw) {}
    public void setYBodyRot(float yaw) {}
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public AABB getBoundingBox() { return bb; }
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }
    /**
     * Always standing here; Minecraft reads the pose from synced data, so sleeping, crouching and
     * swimming change the size.
     */
    public Pose getPose() { return Pose.STANDING; }
    /** Recomputes the size (and so the box) from getDimensions. */
    public void refreshDimensions() { dimensions = getDimensions(getPose()); setPos(x, y, z); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    /** The unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 getViewVector(float partialTick) {
        // The partialTick is ignored; Minecraft interpolates pitch and yaw between the last tick
        // and this one.
        float pitch = getXRot() * Mth.DEG_TO_RAD, yaw = -getYHeadRotOrYRot() * Mth.DEG_TO_RAD;
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    protected float getYHeadRotOrYRot() { return getYRot(); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public double distanceToSqr(double ox, double oy, double oz) { return position().distanceToSqr(ox, oy, oz); }
    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    /**
     * Scales only the box's X size by 64; Minecraft takes the mean of all three sizes and also
     * multiplies by the view scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = getBoundingBox().getXsize() * 64.0;
        return distance < size * size;
    }

    // Flags.
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean onGround() { return onGround; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isPushable() { return false; }
    public void push(double dx, double dy, double dz) { setDeltaMovement(deltaMovement.add(dx, dy, dz)); }
    /**
     * Tests only the fluid at the block position; Minecraft answers from a flag set each tick by
     * the box touching water.
     */
    public boolean isInWater() { return level.getFluidState(blockPosition()).isWater(); }
    public boolean canUsePortal(boolean allowVehicles) { return true; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }

    // Damage, fire and freezing.
    public boolean hurt(DamageSource source, float amount) { return false; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return ticksFrozen >= getTicksRequiredToFreeze(); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void playSound(SoundEvent sound, float volume, float pitch) { level.playSound(this, sound, volume, pitch); }

    /** One game tick: burning deals 1 damage a second, and frozen ticks thaw by 2. */
    public void tick() { baseTick(); }
    /**
     * Unlike Minecraft, water, lava and fire immunity leave burning as is, and frozen ticks only
     * thaw, never building up in powder snow.
     */
    public void baseTick() {
        tickCount++;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
        if (ticksFrozen > 0) ticksFrozen = Math.max(0, ticksFrozen - 2);
    }

    /** Moves by the given offset, stopped by blocks (each a full cube) unless noPhysics is set. */
    public void move(Vec3 offset) {
        if (noPhysics) { setPos(x + offset.x, y + offset.y, z + offset.z); return; }
        List<AABB> blocks = level.getBlockCollisions(bb.expandTowards(offset));
        AABB box = bb;
        double dy = clip(blocks, box, 1, offset.y); box = box.move(0, dy, 0);
        double dx = clip(blocks, box, 0, offset.x); box = box.move(dx, 0, 0);
        double dz = clip(blocks, box, 2, offset.z); box = box.move(0, 0, dz);
        onGround = offset.y < 0 && dy != offset.y;
        setPos(x + dx, y + dy, z + dz);
        if (dx != offset.x || dy != offset.y || dz != offset.z)
            setDeltaMovement(dx != offset.x ? 0 : deltaMovement.x, dy != offset.y ? 0 : deltaMovement.y, dz != offset.z ? 0 : deltaMovement.z);
    }
    private static double clip(List<AABB> blocks, AABB box, int axis, double d) {
        for (AABB b : blocks) {
            boolean overlaps = (axis == 0 || box.minX < b.maxX && box.maxX > b.minX)
                    && (axis == 1 || box.minY < b.maxY && box.maxY > b.minY)
                    && (axis == 2 || box.minZ < b.maxZ && box.maxZ > b.minZ);
            if (!overlaps) continue;
            double lo = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, hi = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double blo = axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ, bhi = axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
            if (d > 0 && hi <= blo + 1.0E-7) d = Math.min(d, blo - hi);
            else if (d < 0 && lo >= bhi - 1.0E-7) d = Math.max(d, bhi - lo);
        }
        return d;
    }

    // Saving.
    /** Writes position, motion, rotation, UUID, persistent data and then the subclass's data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(x, y, z));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("TicksFrozen", ticksFrozen);
        tag.putBoolean("NoGravity", noGravity);
        tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (pos.size() == 3) moveTo(number(pos, 0), number(pos, 1), number(pos, 2), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        if (motion.size() == 3) setDeltaMovement(number(motion, 0), number(motion, 1), number(motion, 2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        remainingFireTicks = tag.getInt("Fire");
        ticksFrozen = tag.getInt("TicksFrozen");
        // A saved false leaves an already set flag on, unlike Minecraft, which sets it straight
        // from the tag.
        noGravity = noGravity || tag.getBoolean("NoGravity");
        persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }
    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(new Tag.Value(Tag.TAG_DOUBLE, v));
        return list;
    }
    private static double number(ListTag list, int index) { return ((Number) ((Tag.Value) list.get(index)).value()).doubleValue(); }

    @Override public String toString() {
        return type + "#" + id + " at " + String.format("%.1f %.1f %.1f", x, y, z);
    }
}
