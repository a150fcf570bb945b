// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walks to a dry spot within
// ten blocks, the best of a few tries by the mob's walk target value.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob; this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }
    @Override public boolean canUse() {
        // Unlike Minecraft's stroll, a mob with a target never starts strolling here, and
        // canContinueToUse also ends a stroll once a target is set.
        if (mob.getTarget() != null || mob.getRandom().nextInt(120) != 0) return false;
        BlockPos best = null; float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 10; i++) {
            BlockPos column = mob.blockPosition().offset(mob.getRandom().nextInt(21) - 10, 0, mob.getRandom().nextInt(21) - 10);
            if (!mob.level().hasChunkAt(column)) continue;
            BlockPos ground = mob.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            if (mob.level().getFluidState(ground).isWater()) continue;
            float value = mob.getWalkTargetValue(ground, mob.level());
            if (value > bestValue) { best = ground; bestValue = value; }
        }
        return best != null && mob.getNavigation().moveTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5, speedModifier);
    }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone() && mob.getTarget() == null; }
    @Override public void stop() { mob.getNavigation().stop(); }
}
