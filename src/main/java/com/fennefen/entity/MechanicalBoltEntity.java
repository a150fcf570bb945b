/*
 * A projectile fired by a mechanical hostile that flies without gravity. It only hits living
 * entities its owner may attack. On the server, a hit hurts the target by the owner's attack
 * damage after supportedAttackDamage adjusts it. The owner's support follow-up runs only when that
 * hurt lands. The bolt is removed on its first hit of any kind, or once it has lived past 80
 * ticks.
 */
package com.fennefen.entity;

import com.fennefen.registry.ModEntities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Gravity-free bolt fired by sentries and turrets. It hurts by its owner's attack damage and
 * despawns on any hit or after 80 ticks.
 */
public final class MechanicalBoltEntity extends ThrowableProjectile {
    /**
     * Type and level constructor, the form an EntityType factory uses.
     */
    public MechanicalBoltEntity(EntityType<? extends MechanicalBoltEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Records the mechanical hostile as owner, which the hit checks and damage depend on.
     */
    public MechanicalBoltEntity(Level level, MechanicalHostileEntity owner) {
        super(ModEntities.MECHANICAL_BOLT.get(), owner, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected double getDefaultGravity() {
        // Zero gravity keeps the bolt on a straight line.
        return 0.0;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Only living entities the owning mechanical hostile may attack are hit.
        return super.canHitEntity(target) && target instanceof LivingEntity living
                && getOwner() instanceof MechanicalHostileEntity owner
                && owner.canAttack(living);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // The support follow-up applies only when the hurt succeeded.
        if (!level().isClientSide && getOwner() instanceof MechanicalHostileEntity owner
                && result.getEntity() instanceof LivingEntity target
                && target.hurt(damageSources().thrown(this, owner),
                        owner.supportedAttackDamage((float) owner.getAttributeValue(Attributes.ATTACK_DAMAGE)))) {
            owner.applySupportedAttack(target);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Only the server removes the bolt.
        if (!level().isClientSide) {
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Removed on the first server tick where tickCount exceeds 80, after super.tick has
        // already moved it that tick.
        if (!level().isClientSide && tickCount > 80) {
            discard();
        }
    }
}
