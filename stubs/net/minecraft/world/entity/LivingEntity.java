// Stand-in for Minecraft's LivingEntity: attributes from the type's defaults, health, armour,
// damage and death (LivingDeathEvent, loot, experience), effects that tick, knockback, head and
// body yaw, and walking or flying along its movement input.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime, deathTime;
    public float xxa, yya, zza;
    private float speed;
    protected boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        refreshDimensions();
        setHealth(getMaxHealth());
    }

    /**
     * Fewer attributes than Minecraft's, which also adds step height, gravity, jump strength and
     * others.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SCALE);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH, 1.0F); }

    // Attributes and size.
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return instance.getValue();
    }
    private double attributeOrZero(Holder<Attribute> attribute) { AttributeInstance i = getAttribute(attribute); return i == null ? 0 : i.getValue(); }
    public float getScale() { AttributeInstance scale = getAttribute(Attributes.SCALE); return scale == null ? 1.0F : (float) scale.getValue(); }
    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }
    public int getArmorValue() { return (int) attributeOrZero(Attributes.ARMOR); }

    // Health.
    public float getHealth() { return entityData.get(DATA_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH, Mth.clamp(health, 0.0F, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive(); }

    // Rotation and movement input.
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yaw) { yHeadRot = yaw; }
    @Override public void setYBodyRot(float yaw) { yBodyRot = yaw; }
    @Override protected float getYHeadRotOrYRot() { return yHeadRot; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setXxa(float value) { xxa = value; }
    public void setYya(float value) { yya = value; }
    public void setZza(float value) { zza = value; }

    // Combat.
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    /** Whether this may take the target as an enemy: it must be alive and not a spectator. */
    public boolean canAttack(LivingEntity target) { return target.isAlive() && !target.isSpectator(); }
    /** Whether a block-free line joins the two entities' eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    /**
     * Takes damage, less armour (except for a kill), keeps the attacker and a short knockback from
     * the direct attacker, and dies at zero health.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        // No invulnerability window: every hit counts in full, whereas Minecraft, for ten ticks
        // after a hit, ignores hits no bigger than the last and takes only the excess of a bigger
        // one.
        if (level().isClientSide || isRemoved() || isDeadOrDying()) return false;
        // Only a generic kill skips armour, whereas Minecraft skips it for every damage type
        // tagged as bypassing armour.
        if (!source.is(DamageTypes.GENERIC_KILL)) {
            float armour = getArmorValue(), toughness = (float) attributeOrZero(Attributes.ARMOR_TOUGHNESS);
            float reduction = Mth.clamp(armour - amount / (2.0F + toughness / 4.0F), armour * 0.2F, 20.0F);
            amount *= 1.0F - reduction / 25.0F;
        }
        hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            if (attacker instanceof Player player) lastHurtByPlayer = player;
        }
        Entity direct = source.getDirectEntity();
        if (direct != null && !source.is(DamageTypes.GENERIC_KILL)) knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, getSoundVolume(), 1.0F);
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, getSoundVolume(), 1.0F);
        }
        return true;
    }

    /** Posts LivingDeathEvent; unless it is cancelled, drops loot and experience. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled() || isRemoved() || dead) return;
        dead = true;
        if (!level().isClientSide) {
            dropFromLootTable(source, lastHurtByPlayer != null);
            int experience = getExperienceReward();
            // One orb carries the whole reward, and a player hit at any earlier time counts;
            // Minecraft splits the reward into several orbs and counts only a player hit within
            // the last 100 ticks.
            if (lastHurtByPlayer != null && experience > 0) level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), experience));
        }
    }
    /** Rolls data/<ns>/loot_table/entities/<path>.json against the entity's saved data and drops what it gives. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        for (ItemStack stack : LootTable.load(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())).getRandomItems(random, saveWithoutId(new CompoundTag())))
            spawnAtLocation(stack);
    }
    public void spawnAtLocation(ItemStack stack) {
        if (!stack.isEmpty()) level().addFreshEntity(new ItemEntity(level(), getX(), getY() + 0.5, getZ(), stack));
    }
    public int getExperienceReward() { return getBaseExperienceReward(); }
    protected int getBaseExperienceReward() { return 0; }
    /** Removes the body 20 ticks after death. */
    protected void tickDeath() { if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED); }

    /** Pushes away from (x, z), less the knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - attributeOrZero(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 motion = getDeltaMovement(), push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    // Effects.
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /** Adds the effect, or replaces one with a lower amplifier or, at the same amplifier, a shorter time. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffect key = effect.getEffect().value();
        MobEffectInstance old = effects.get(key);
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration())) return false;
        effects.put(key, effect);
        key.addAttributeModifiers(this, effect.getAmplifier());
        return true;
    }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            MobEffect effect = instance.getEffect().value();
            boolean keep = !effect.shouldApplyEffectTickThisTick(instance.getDuration(), instance.getAmplifier())
                    || effect.applyEffectTick(this, instance.getAmplifier());
            if ((!instance.tick() || !keep) && effects.remove(effect, instance)) effect.removeAttributeModifiers(this);
        }
    }

    // Sounds.
    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GENERIC_HURT; }
    @Nullable protected SoundEvent getDeathSound() { return SoundEvents.GENERIC_DEATH; }
    protected float getSoundVolume() { return 1.0F; }
    protected void playStepSound(BlockPos pos, BlockState state) {}

    // Ticking.
    @Override public void baseTick() {
        yHeadRotO = yHeadRot; yBodyRotO = yBodyRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying() && !level().isClientSide) tickDeath();
        if (!level().isClientSide) tickEffects();
    }
    @Override public void tick() {
        super.tick();
        if (isRemoved()) return;
        aiStep();
        yBodyRot = Mth.approachDegrees(yBodyRot, getYRot(), 30.0F);
    }
    /** Runs the AI while alive, then moves by the movement input. */
    public void aiStep() {
        if (isDeadOrDying()) { xxa = yya = zza = 0.0F; }
        else if (!level().isClientSide) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }
    protected void serverAiStep() {}

    /**
     * Walks along the input, turned by the yaw, at getSpeed(); an entity without gravity also
     * takes the input's vertical part. Then moves, with gravity and friction.
     */
    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        if (input.lengthSqr() > 1.0E-7 && speed > 0.0F) {
            // Sets horizontal motion straight to the speed, whereas Minecraft adds the input as an
            // acceleration scaled by friction, so speed builds over ticks.
            Vec3 flat = new Vec3(input.x, 0.0, input.z).normalize().yRot(-getYRot() * Mth.DEG_TO_RAD).scale(speed);
            motion = new Vec3(flat.x, isNoGravity() ? Mth.clamp(input.y, -speed, speed) : motion.y, flat.z);
        }
        double x0 = getX(), z0 = getZ();
        setDeltaMovement(motion);
        move(motion);
        if (onGround() && tickCount % 8 == 0 && Math.abs(getX() - x0) + Math.abs(getZ() - z0) > 0.01)
            playStepSound(blockPosition().below(), level().getBlockState(blockPosition().below()));
        motion = getDeltaMovement();
        // Ground friction is fixed at 0.6 times 0.91, whereas Minecraft uses the friction of the
        // block underfoot, so ice slides further.
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(motion.x * friction, isNoGravity() ? motion.y * 0.91 : (motion.y - 0.08) * 0.98, motion.z * friction);
    }

    // Saving.
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
        ListTag list = new ListTag();
        attributes.forEach((holder, instance) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(holder.value()).toString());
            entry.putDouble("base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            instance.permanentModifiers().values().forEach(m -> {
                CompoundTag modifier = new CompoundTag();
                modifier.putString("id", m.id().toString()); modifier.putDouble("amount", m.amount()); modifier.putInt("operation", m.operation().ordinal());
                modifiers.add(modifier);
            });
            entry.put("modifiers", modifiers);
            list.add(entry);
        });
        // Effects are not saved, whereas Minecraft saves them under active_effects and restores
        // them on load.
        tag.put("attributes", list);
    }
    /** Attributes (base values and permanent modifiers) load before health, so health is clamped to the loaded maximum. */
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        for (Tag value : tag.getList("attributes", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) value;
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse(entry.getString("id")));
            AttributeInstance instance = attributes.entrySet().stream().filter(e -> e.getKey().value() == attribute)
                    .map(Map.Entry::getValue).findFirst().orElse(null);
            if (instance == null) continue;
            instance.setBaseValue(entry.getDouble("base"));
            for (Tag m : entry.getList("modifiers", Tag.TAG_COMPOUND)) {
                CompoundTag modifier = (CompoundTag) m;
                ResourceLocation id = ResourceLocation.parse(modifier.getString("id"));
                instance.removeModifier(id);
                instance.addPermanentModifier(new AttributeModifier(id, modifier.getDouble("amount"),
                        AttributeModifier.Operation.values()[modifier.getInt("operation")]));
            }
        }
        refreshDimensions();
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
    }
}
