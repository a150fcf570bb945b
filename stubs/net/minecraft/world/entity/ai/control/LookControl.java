// Stand-in for Minecraft's LookControl: turns a mob's head and pitch towards what it was told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed = 10.0F, xMaxRotAngle = 40.0F;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }
    public void setLookAt(Entity entity, float yawSpeed, float pitchSpeed) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yawSpeed, pitchSpeed); }
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }
    public void setLookAt(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        wantedX = x; wantedY = y; wantedZ = z; yMaxRotSpeed = yawSpeed; xMaxRotAngle = pitchSpeed; lookAtCooldown = true;
    }

    public void tick() {
        // With no new order this leaves head and pitch as they are, whereas Minecraft's
        // LookControl turns the head back to the body and levels the pitch.
        if (!lookAtCooldown) return;
        lookAtCooldown = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        float yaw = (float) (Mth.RAD_TO_DEG * Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -(Mth.RAD_TO_DEG * Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.setYHeadRot(Mth.approachDegrees(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, xMaxRotAngle));
    }
}
