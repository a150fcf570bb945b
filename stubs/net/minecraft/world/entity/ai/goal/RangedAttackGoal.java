// Stand-in for Minecraft's RangedAttackGoal: closes to within the radius and calls
// performRangedAttack on its interval while the target is in sight.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob shooter;
    private final double speedModifier;
    private final int interval;
    private final float radius;
    private int attackTime = -1;

    public RangedAttackGoal(RangedAttackMob shooter, double speedModifier, int interval, float radius) {
        this.shooter = shooter; this.mob = (Mob) shooter; this.speedModifier = speedModifier; this.interval = interval; this.radius = radius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    @Override public boolean canUse() { LivingEntity t = mob.getTarget(); return t != null && t.isAlive(); }
    @Override public void stop() { attackTime = -1; }
    @Override public void tick() {
        LivingEntity target = mob.getTarget();
        double distance = mob.distanceToSqr(target);
        boolean seen = mob.getSensing().hasLineOfSight(target);
        if (distance <= radius * radius && seen) mob.getNavigation().stop(); else mob.getNavigation().moveTo(target, speedModifier);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (attackTime < 0) attackTime = interval;
        else if (--attackTime == 0) {
            if (!seen) { attackTime = 1; return; }
            // The power is distance over radius, unclamped; for example, 15 blocks at radius 10
            // gives 1.5, whereas Minecraft clamps it to 0.1 through 1.
            shooter.performRangedAttack(target, (float) Math.sqrt(distance) / radius);
            attackTime = interval;
        }
    }
}
