/*
 * Base behaviour for a faction of hostile mobs that carry a synced rank, treat one another as
 * allies, and coordinate targets and patrols. The rank is stored in synced entity data; setting it
 * or loading it swaps one shared attribute modifier on health, damage, armour and scale, and
 * rescales current health to match. On the server, aiStep passes a living target to idle nearby
 * allies every 20 ticks. When the persistent data names a living BrainCommanderEntity owner,
 * aiStep also drops far targets, takes the owner's target or patrols rings around it. The
 * targeting overrides reject any faction member, and frost support adds a temporary damage bonus
 * for the length of a melee hit.
 */
package com.fennefen.entity;

import com.fennefen.registry.ModMobEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class MechanicalHostileEntity extends Monster {
    /**
     * Tick count before which updateFortressPatrol does nothing, and the point it is walking
     * toward; a failed move clears the point and sets a short wait.
     */
    private int nextPatrolTick;
    private Vec3 patrolPoint;
    /**
     * Rank id synced to clients, defined as BASIC's id in defineSynchedData before any promotion.
     */
    private static final EntityDataAccessor<Integer> RANK = SynchedEntityData.defineId(
            MechanicalHostileEntity.class, EntityDataSerializers.INT);
    /**
     * A single modifier id shared by all four rank attributes, so each rank change removes the
     * previous bonus before it adds the new one.
     */
    private static final ResourceLocation RANK_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "machine_crisis", "mechanical_rank");
    /**
     * Entity types in this tag count as faction members even when they are not subclasses of this
     * class.
     */
    public static final TagKey<EntityType<?>> FACTION = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("machine_crisis", "mechanical_hostiles"));

    protected MechanicalHostileEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RANK, MechanicalRank.BASIC.id);
    }

    public MechanicalRank getMechanicalRank() {
        return MechanicalRank.byId(entityData.get(RANK));
    }

    /** Fixed-rank entities override this to stay at BASIC. */
    protected boolean supportsPromotion() {
        return true;
    }

    /** Entity types whose registry path starts with "elite_mechanical_" are always ELITE. */
    public boolean isDedicatedElite() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(getType())
                .getPath().startsWith("elite_mechanical_");
    }

    /** Only dedicated guards may hold the GUARD rank. */
    public boolean isDedicatedGuard() {
        return false;
    }

    /**
     * Guard types are forced to GUARD. Fixed-rank types, and GUARD requests on non-guards, fall
     * back to BASIC. Dedicated elites are forced to ELITE, so a caller cannot store a rank the
     * type may not hold.
     */
    public void setMechanicalRank(MechanicalRank rank) {
        if (isDedicatedGuard()) {
            rank = MechanicalRank.GUARD;
        } else if (!supportsPromotion() || rank == MechanicalRank.GUARD) {
            rank = MechanicalRank.BASIC;
        } else if (isDedicatedElite()) {
            rank = MechanicalRank.ELITE;
        }

        // Health is taken as a fraction before the max changes so it scales with it: 12 of 24 HP
        // promoted to ELITE (a 1.5x base bonus, 60 max) becomes 30.
        float ratio = getHealth() / getMaxHealth();
        entityData.set(RANK, rank.id);
        applyRankAttributes(rank);
        setHealth(Math.min(getMaxHealth(), ratio * getMaxHealth()));
    }

    private void applyRankAttributes(MechanicalRank rank) {
        // Guards report GUARD but get BASIC modifiers, whose zero amounts only remove any earlier
        // rank bonus.
        if (isDedicatedGuard()) {
            rank = MechanicalRank.BASIC;
        }
        // Multipliers become bonuses over base: ELITE attack 1.5 adds 0.5 times base damage, while
        // armour is a flat addition (6 for ELITE).
        rankAttribute(Attributes.MAX_HEALTH, rank.healthMultiplier - 1D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        rankAttribute(Attributes.ATTACK_DAMAGE, rank.attackMultiplier - 1D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        rankAttribute(Attributes.ARMOR, rank.armourBonus, AttributeModifier.Operation.ADD_VALUE);
        rankAttribute(Attributes.SCALE, rank.scale - 1D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Needed so the new SCALE value changes the hitbox right away.
        refreshDimensions();
    }

    private void rankAttribute(Holder<Attribute> key, double amount,
                               AttributeModifier.Operation operation) {
        AttributeInstance attribute = getAttribute(key);
        // Attributes the type lacks are skipped. A zero amount only removes the old modifier, so
        // BASIC leaves no rank modifier behind.
        if (attribute == null) return;
        attribute.removeModifier(RANK_MODIFIER);
        if (amount != 0D) {
            attribute.addPermanentModifier(new AttributeModifier(RANK_MODIFIER, amount, operation));
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Only promotable, non-elite types spawned naturally or during chunk generation roll the
        // 1-in-100 chance (nextInt(100) == 0) to become ELITE.
        if (!isDedicatedElite() && supportsPromotion()
                && (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION)
                && random.nextInt(100) == 0) {
            setMechanicalRank(MechanicalRank.ELITE);
        }
        return result;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("MechanicalRank", getMechanicalRank().id);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The saved id is used only by promotable types, and fixed types derive their rank. A
        // missing key reads as 0, which byId turns into BASIC.
        MechanicalRank rank = isDedicatedGuard() ? MechanicalRank.GUARD
                : isDedicatedElite() ? MechanicalRank.ELITE
                : supportsPromotion() ? MechanicalRank.byId(tag.getInt("MechanicalRank"))
                : MechanicalRank.BASIC;
        // Health is read after super has run and before the rank modifier is reapplied, so the
        // ratio is taken against the max from before the reapply.
        float savedHealth = getHealth();
        float ratio = savedHealth / getMaxHealth();
        // A GUARD id can reach this point only through the saved tag of a promotable non-guard;
        // that entity is demoted to BASIC.
        boolean legacy = rank == MechanicalRank.GUARD && !isDedicatedGuard();
        if (legacy) {
            rank = MechanicalRank.BASIC;
        }
        entityData.set(RANK, rank.id);
        applyRankAttributes(rank);
        // A GUARD rank on a non-guard keeps its health ratio; otherwise the saved health is
        // clamped to the recomputed max health.
        setHealth(Math.min(legacy ? ratio * getMaxHealth() : savedHealth, getMaxHealth()));
    }

    @Override
    protected int getBaseExperienceReward() {
        // ELITE triples whatever base reward the superclass computes; other ranks leave it
        // unchanged.
        return super.getBaseExperienceReward()
                * (getMechanicalRank() == MechanicalRank.ELITE ? 3 : 1);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Adding getId() staggers the sharing pass, so faction members do not all scan allies on
        // the same tick.
        if (!level().isClientSide && isAlive() && !isNoAi()
                && (tickCount + getId()) % 20 == 0) {
            shareCombatTarget();
        }
        if (level() instanceof ServerLevel server && !isNoAi()
                && getPersistentData().hasUUID("BrainOwner")
                && tickCount % 20 == 0) {
            Entity owner = server.getEntity(getPersistentData().getUUID("BrainOwner"));
            if (owner instanceof BrainCommanderEntity brain && brain.isAlive()) {
                // Targets more than 48 blocks away (compared squared, 2304) are dropped, which
                // lets the brain's target or a patrol take over in the same pass.
                if (getTarget() != null && distanceToSqr(getTarget()) > 48D * 48D) {
                    setTarget(null);
                }
                if (getTarget() == null && brain.getTarget() != null
                        && canAttack(brain.getTarget())) {
                    setTarget(brain.getTarget());
                } else if (getTarget() == null && !(this instanceof BrainCommanderEntity)
                        && !(this instanceof FortressTurretEntity)
                        && !(this instanceof MechanicalSupportDroneEntity)
                        && !(this instanceof ConstructionDroneEntity)) {
                    updateFortressPatrol(brain);
                }
            }
        }
    }

    public Vec3 selectFortressPatrolPoint(BrainCommanderEntity brain) {
        double cx = brain.getX(), cz = brain.getZ();
        // The court is the 16-block square ring the entity stands in around the brain, limited to
        // the brain's level and at most 3 rings. Inner and outer keep a 4-block margin: court 0
        // allows extents 4 to 12, and court 1 allows 20 to 28.
        int court = Math.clamp((int) (Math.max(Math.abs(getX() - cx), Math.abs(getZ() - cz)) / 16D), 0,
                Math.min(brain.brainLevel(), 3) - 1);
        int inner = court == 0 ? 4 : court * 16 + 4, outer = (court + 1) * 16 - 4;
        // Flying units aim 2.2 blocks above the brain's height. The ground check still uses the
        // block one below the brain's Y.
        boolean flying = this instanceof MechanicalSupportDroneEntity
                || this instanceof ConstructionDroneEntity
                || this instanceof MechanicalGuardEntity guard && guard.flying();
        // Each of up to 32 tries picks an offset within 12 blocks of the entity's current position
        // relative to the brain. It keeps the offset only if it lies in the ring, sits over a
        // loaded solid block, and has room for the moved bounding box.
        for (int attempt = 0; attempt < 32; attempt++) {
            int x = (int) Math.round(getX() - cx) + random.nextInt(25) - 12;
            int z = (int) Math.round(getZ() - cz) + random.nextInt(25) - 12;
            int extent = Math.max(Math.abs(x), Math.abs(z));
            if (extent < inner || extent > outer) {
                continue;
            }
            BlockPos ground = brain.blockPosition().offset(x, -1, z);
            if (!level().hasChunkAt(ground)
                    || !level().getBlockState(ground).isSolidRender(level(), ground)) {
                continue;
            }
            Vec3 point = new Vec3(cx + x,
                    brain.getY() + (flying ? 2.2D : 0D), cz + z);
            if (level().noCollision(this, getBoundingBox().move(point.subtract(position())))) {
                return point;
            }
        }
        // Null means no try worked; updateFortressPatrol treats that as a failed move.
        return null;
    }

    /** Walks between patrol points within the brain's current court ring. */
    public void updateFortressPatrol(BrainCommanderEntity brain) {
        if (level().isClientSide || getTarget() != null || tickCount < nextPatrolTick) return;
        // A new point is chosen when there is none, when the entity is within about 1.41 blocks of
        // it (squared distance under 2), or when navigation has finished.
        if (patrolPoint == null || position().distanceToSqr(patrolPoint) < 2D
                || getNavigation().isDone()) {
            patrolPoint = selectFortressPatrolPoint(brain);
        }
        if (patrolPoint != null && getNavigation().moveTo(
                patrolPoint.x, patrolPoint.y, patrolPoint.z, 0.85D)) {
            // A started path waits 60 to 119 ticks, and the floorMod of the UUID hash spreads
            // patrollers apart. A failed path clears the point and retries after 20 ticks.
            nextPatrolTick = tickCount + 60 + Math.floorMod(getUUID().hashCode(), 60);
        } else {
            patrolPoint = null;
            nextPatrolTick = tickCount + 20;
        }
    }

    /** Hands the current target to nearby idle allies that can see this entity. */
    public void shareCombatTarget() {
        LivingEntity enemy = getTarget();
        // The target is shared only if it is alive, attackable and within 32 blocks.
        if (enemy == null || !enemy.isAlive() || !canAttack(enemy) || distanceToSqr(enemy) > 32D * 32D) {
            return;
        }
        // Allies within 16 blocks of this box are checked one by one. Each must be idle, able to
        // attack the enemy, within 32 blocks of it, and have line of sight to this entity.
        for (MechanicalHostileEntity ally : level().getEntitiesOfClass(
                MechanicalHostileEntity.class, getBoundingBox().inflate(16D),
                e -> e != this && e.isAlive() && !e.isNoAi())) {
            if (ally.getTarget() == null && ally.canAttack(enemy)
                    && ally.distanceToSqr(enemy) <= 32D * 32D && ally.getSensing().hasLineOfSight(this)) {
                ally.setTarget(enemy);
            }
        }
    }

    /** Applies ignition and frost support effects to a target after a successful hit. */
    public void applySupportedAttack(LivingEntity target) {
        if (level().isClientSide || !canAttack(target)) return;
        if (hasEffect(ModMobEffects.IGNITION_SUPPORT)) {
            target.igniteForSeconds(5F);
        }
        if (hasEffect(ModMobEffects.FROST_SUPPORT)) {
            // Frozen ticks rise to at least 100 past the freeze threshold without cutting short a
            // longer freeze. Slowness II (amplifier 1) lasts 100 ticks and shows no particles.
            target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 100));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    100, 1, false, false), this);
        }
    }

    /** Adds the frost support bonus to a base damage value. */
    public float supportedAttackDamage(float base) {
        // Adds the same 2 points that doHurtTarget applies as a transient modifier.
        return base + (hasEffect(ModMobEffects.FROST_SUPPORT) ? 2F : 0F);
    }

    public static boolean isMechanicalHostile(Entity entity) {
        // Membership is by class or by the FACTION tag on the entity type.
        return entity instanceof MechanicalHostileEntity || entity.getType().is(FACTION);
    }

    /** All mechanical hostiles count as allies of each other. */
    public boolean isAlliedTo(Entity entity) {
        return entity == this || isMechanicalHostile(entity);
    }

    /** Excludes armor stands and faction entity types from targeting. */
    public boolean canAttackType(EntityType<?> type) {
        return type != EntityType.ARMOR_STAND && !type.is(FACTION);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Targets are refused for self, faction members, armour stands and tagged types before the
        // superclass rules are checked.
        return target != this && !isMechanicalHostile(target)
                && canAttackType(target.getType()) && super.canAttack(target);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A faction member passed in becomes null, so no caller can aim this entity at an ally.
        super.setTarget(target != null && isMechanicalHostile(target) ? null : target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (!(target instanceof LivingEntity living) || !canAttack(living)) return false;
        var attack = getAttribute(Attributes.ATTACK_DAMAGE);
        var bonus = ResourceLocation.fromNamespaceAndPath("machine_crisis", "frost_attack");
        boolean frost = hasEffect(ModMobEffects.FROST_SUPPORT) && attack != null;
        // The +2 frost bonus lasts only for super.doHurtTarget. The finally block removes it even
        // if the hit throws, so the attribute never keeps the extra damage.
        if (frost) attack.addTransientModifier(new AttributeModifier(
                bonus, 2D, AttributeModifier.Operation.ADD_VALUE));
        boolean hit;
        try {
            hit = super.doHurtTarget(target);
        } finally {
            if (frost) attack.removeModifier(bonus);
        }
        // Ignition and frost effects apply only when the hit landed.
        if (hit) applySupportedAttack(living);
        return hit;
    }

    /** Disables the no-action timer. */
    protected void updateNoActionTime() {}
}
