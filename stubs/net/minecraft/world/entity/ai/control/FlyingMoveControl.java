// Stand-in for Minecraft's FlyingMoveControl: flies a mob towards its wanted position at its
// flying speed, rising or sinking as needed; between orders a hovering mob holds still in the air.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) { super(mob); this.maxTurn = maxTurn; this.hoversInPlace = hoversInPlace; }

    @Override public void tick() {
        if (operation != Operation.MOVE_TO) {
            if (!hoversInPlace) mob.setNoGravity(false);
            else mob.setDeltaMovement(Vec3.ZERO);
            mob.setYya(0.0F); mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        mob.setNoGravity(true);
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) { mob.setYya(0.0F); mob.setZza(0.0F); return; }
        mob.setYRot(Mth.approachDegrees(mob.getYRot(), (float) (Mth.RAD_TO_DEG * Math.atan2(dz, dx)) - 90.0F, maxTurn));
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.FLYING_SPEED));
        mob.setSpeed(speed);
        if (dx * dx + dz * dz < 1.0E-4) mob.setZza(0.0F);
        mob.setYya((float) Mth.clamp(dy, -speed, speed));
    }
}
