// Stand-in for Minecraft's MobRenderer: a renderer drawing a mob through its posable model. Each
// render prepares the model and sets up its animation from the mob's walking, age and head turn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;

    protected MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public M getModel() {
        return this.model;
    }

    /**
     * Poses the model. Walk speed is the horizontal motion per tick times 4, capped at 1; walk
     * position is the distance walked at that speed over the mob's age. Yaw is the head's turn
     * from the body, both interpolated by the partial tick. The parts hold no cubes here, so the
     * pose is all that changes.
     */
    @Override
    public void render(T mob, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        float age = mob.tickCount + partialTicks;
        float walkSpeed = Math.min(1.0F, (float) mob.getDeltaMovement().horizontalDistance() * 4.0F);
        float walkPosition = age * walkSpeed;
        float bodyYaw = Mth.rotLerp(partialTicks, mob.yBodyRotO, mob.yBodyRot);
        float headYaw = Mth.rotLerp(partialTicks, mob.yHeadRotO, mob.yHeadRot);
        this.model.prepareMobModel(mob, walkPosition, walkSpeed, partialTicks);
        this.model.setupAnim(mob, walkPosition, walkSpeed, age, Mth.wrapDegrees(headYaw - bodyYaw), mob.getXRot());
        super.render(mob, entityYaw, partialTicks, pose, buffers, packedLight);
    }
}
