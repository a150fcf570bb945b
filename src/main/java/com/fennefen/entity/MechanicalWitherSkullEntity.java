/*
 * A gravity-free projectile fired by a mechanical guard that bursts on impact, damaging and
 * withering attackable living entities within 2 blocks. It removes itself after 80 ticks. Its
 * owner, a MechanicalHostileEntity, decides who may be hit through canAttack and scales damage
 * through supportedAttackDamage. GeckoLib loops an idle animation on it.
 */
package com.fennefen.entity;

import com.fennefen.registry.ModEntities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class MechanicalWitherSkullEntity extends ThrowableProjectile implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MechanicalWitherSkullEntity(EntityType<? extends MechanicalWitherSkullEntity> type, Level level) {
        super(type, level);
    }

    public MechanicalWitherSkullEntity(Level level, MechanicalGuardEntity owner) {
        // The guard becomes the owner, which both canHitEntity and onHit require.
        super(ModEntities.MECHANICAL_WITHER_SKULL.get(), owner, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected double getDefaultGravity() {
        // With zero gravity the skull keeps a straight line along its launch velocity.
        return 0.0;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Only living entities the owner may attack stop the skull; without a
        // MechanicalHostileEntity owner it passes through all entities.
        return super.canHitEntity(target) && target instanceof LivingEntity living
                && getOwner() instanceof MechanicalHostileEntity owner
                && owner.canAttack(living);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // The isRemoved check stops a second impact in the same tick from being processed after
        // the skull was discarded.
        if (!level().isClientSide && !isRemoved()) {
            if (getOwner() instanceof MechanicalHostileEntity owner) {
                Vec3 position = result.getLocation();
                // The box query is trimmed by the squared-distance test of 4 to a 2-block sphere
                // around the impact point.
                var targets = level().getEntitiesOfClass(LivingEntity.class,
                        new AABB(position, position).inflate(2.0),
                        target -> target.isAlive() && owner.canAttack(target)
                                && target.distanceToSqr(position) <= 4.0);
                for (LivingEntity target : targets) {
                    boolean direct = result instanceof EntityHitResult entityHit
                            && entityHit.getEntity() == target;
                    ClipContext context = new ClipContext(position, target.getEyePosition(),
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
                    // The entity struck directly skips the line-of-sight test and takes 16 base
                    // damage. Others take 8, and only if a block ray from the impact to their eyes
                    // is clear. Wither for 80 ticks and applySupportedAttack follow only when hurt
                    // reports damage was taken.
                    if ((direct || level().clip(context).getType() == HitResult.Type.MISS)
                            && target.hurt(damageSources().thrown(this, owner),
                                    owner.supportedAttackDamage(direct ? 16.0F : 8.0F))) {
                        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80), owner);
                        owner.applySupportedAttack(target);
                    }
                }
            }
            // The skull is discarded after any server-side impact, even with no valid owner.
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The lifetime cap removes skulls that never hit anything.
        if (!level().isClientSide && tickCount > 80) {
            discard();
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A zero-tick transition starts the idle loop immediately.
        controllers.add(new AnimationController<>(this, "skull", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("animation.mechanical_wither_skull.idle"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
