// Stand-in for Minecraft's PathNavigation: moves a mob in a straight line towards its goal, one
// move-control order a tick, until it arrives or is stopped. A goal outside the loaded world fails.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Vec3 goal;
    protected Entity followed;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }
    public boolean moveTo(double x, double y, double z, double speed) {
        if (!level.hasChunkAt(BlockPos.containing(x, y, z))) return false;
        goal = new Vec3(x, y, z); followed = null; speedModifier = speed;
        return true;
    }
    public boolean moveTo(Entity entity, double speed) {
        if (!moveTo(entity.getX(), entity.getY(), entity.getZ(), speed)) return false;
        followed = entity;
        return true;
    }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public boolean isDone() { return goal == null; }
    public void stop() { goal = null; followed = null; }
    public Vec3 getGoal() { return goal; }
    /** The flat world has no water or doors, so these change nothing. */
    public void setCanFloat(boolean value) {}
    public void setCanOpenDoors(boolean value) {}
    public void setCanPassDoors(boolean value) {}

    /** Ground navigation arrives within half a block horizontally. */
    protected boolean arrived(Vec3 target) {
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ();
        return dx * dx + dz * dz < 0.25;
    }
    public void tick() {
        if (goal == null) return;
        if (followed != null) goal = followed.isAlive() ? followed.position() : goal;
        if (arrived(goal)) { stop(); return; }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
