/*
 * Slow, armoured melee machine built on AnimatedMechanicalEntity. It supplies that base class's
 * model id and action name, its attribute set and its goals. After each landed melee hit it begins
 * an action of 12 and plays the iron golem attack sound, quieter and lower-pitched. A missed
 * attack does neither.
 */
package com.fennefen.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;

/**
 * Slow, armoured melee machine. A landed hit plays its melee action.
 */
public final class MechanicalHeavyEntity extends AnimatedMechanicalEntity {
    public MechanicalHeavyEntity(EntityType<? extends MechanicalHeavyEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // On the monster base: 40 health, 10 attack damage, 10 armour, speed 0.2, knockback
        // resistance 0.6 and follow range 24.
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40D).add(Attributes.ATTACK_DAMAGE, 10D)
                .add(Attributes.ARMOR, 10D).add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D).add(Attributes.FOLLOW_RANGE, 24D);
    }

    /**
     * Both override hooks AnimatedMechanicalEntity asks for.
     */
    @Override public String modelId() { return "mechanical_heavy"; }
    @Override protected String actionName() { return "melee"; }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority. Floating comes first, then melee, which keeps chasing its
        // target even out of sight. Wandering and looking around fill idle time.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1D, true));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, LivingEntity.class, 10F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Retaliation comes before seeking. The nearest-target goal only picks living entities
        // canAttack allows, and it requires line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, this::canAttack));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            // Reached only when the superclass reports a landed hit.
            beginAction(12);
            // Volume 0.6 and pitch 0.8.
            playSound(SoundEvents.IRON_GOLEM_ATTACK, 0.6F, 0.8F);
        }
        return hit;
    }
}
