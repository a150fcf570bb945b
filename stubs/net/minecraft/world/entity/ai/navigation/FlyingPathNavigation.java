// Stand-in for Minecraft's FlyingPathNavigation: straight-line flight, arriving within half a block in all three axes.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }
    @Override protected boolean arrived(Vec3 target) { return mob.position().distanceToSqr(target) < 0.25; }
}
