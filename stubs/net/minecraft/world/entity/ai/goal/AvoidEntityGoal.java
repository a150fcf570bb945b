// Stand-in for Minecraft's AvoidEntityGoal: runs from the nearest matching entity within the distance.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final Class<T> avoidClass;
    private final float maxDistance;
    private final double walkSpeed, sprintSpeed;
    private final Predicate<LivingEntity> avoidPredicate;
    protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDistance, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> predicate) {
        this.mob = mob; this.avoidClass = avoidClass; this.maxDistance = maxDistance; this.walkSpeed = walkSpeed; this.sprintSpeed = sprintSpeed;
        this.avoidPredicate = predicate;
        setFlags(EnumSet.of(Flag.MOVE));
    }
    @Override public boolean canUse() {
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDistance, 3.0, maxDistance),
                e -> e != mob && e.isAlive() && avoidPredicate.test(e) && mob.distanceToSqr(e) <= maxDistance * maxDistance
                        && mob.getSensing().hasLineOfSight(e))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        if (toAvoid == null) return false;
        Vec3 away = mob.position().subtract(toAvoid.position()).multiply(1, 0, 1).normalize();
        if (away.lengthSqr() == 0) away = new Vec3(1, 0, 0);
        // This takes the point straight away from the threat, maxDistance + 3 blocks out, whereas
        // Minecraft's goal picks a random reachable spot farther from the threat.
        Vec3 point = mob.position().add(away.scale(maxDistance + 3.0));
        return mob.getNavigation().moveTo(point.x, point.y, point.z, walkSpeed);
    }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
    @Override public void stop() { toAvoid = null; }
    @Override public void tick() {
        if (toAvoid != null) mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeed : walkSpeed);
    }
}
