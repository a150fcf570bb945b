// Stand-in for Minecraft's NearestAttackableTargetGoal: on one tick in randomInterval, targets the
// nearest entity of the class within follow range that the mob may attack, passes the predicate
// and, if it must, is in sight.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    private final Predicate<LivingEntity> predicate;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, @Nullable Predicate<LivingEntity> predicate) {
        this(mob, targetType, 10, mustSee, false, predicate);
    }
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> predicate) {
        // mustReach is dropped here, whereas in Minecraft a true value makes the goal skip targets
        // that its navigation finds no path to.
        super(mob, mustSee);
        this.targetType = targetType; this.randomInterval = randomInterval; this.predicate = predicate;
        setFlags(EnumSet.of(Flag.TARGET));
    }
    @Override public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        double range = getFollowDistance();
        targetMob = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range),
                e -> e != mob && e.isAlive() && mob.canAttack(e) && (predicate == null || predicate.test(e))
                        && mob.distanceToSqr(e) <= range * range && (!mustSee || mob.getSensing().hasLineOfSight(e)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return targetMob != null;
    }
    @Override public void start() { mob.setTarget(targetMob); super.start(); }
}
