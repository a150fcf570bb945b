/*
 * Draws the mechanical bolt as a square rod 0.07 wide and 0.6 long aimed along its current
 * velocity. One face is rotated in 90 degree steps about the rod axis to form all four sides, each
 * sampling a single texel at the texture's center, tinted orange and full-bright. The pose is
 * restored before the base renderer runs.
 */
package com.fennefen.client.renderer;

import com.fennefen.entity.MechanicalBoltEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class MechanicalBoltRenderer extends EntityRenderer<MechanicalBoltEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machine_crisis", "textures/entity/mechanical_bolt.png");

    public MechanicalBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(MechanicalBoltEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(MechanicalBoltEntity bolt,
                       float entityYaw,
                       float partialTicks,
                       PoseStack pose,
                       MultiBufferSource buffers,
                       int packedLight) {
        pose.pushPose();

        // The velocity sets the facing; with zero velocity both atan2 calls give 0 and the rod
        // lies along +Z.
        Vec3 direction = bolt.getDeltaMovement();
        pose.mulPose(Axis.YP.rotation((float) Math.atan2(direction.x, direction.z)));
        pose.mulPose(Axis.XP.rotation((float) -Math.atan2(direction.y,
                direction.horizontalDistance())));

        // Cutout with no culling keeps each face visible from inside and outside the rod.
        VertexConsumer v = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        for (int side = 0; side < 4; side++) {
            pose.pushPose();
            // Each pass turns the same face at y = +0.035 by another 90 degrees about Z, giving
            // top, side, bottom and side.
            pose.mulPose(Axis.ZP.rotationDegrees(side * 90));
            for (float[] vertex : new float[][] {
                    {-0.035F, 0.035F, -0.30F},
                    {0.035F, 0.035F, -0.30F},
                    {0.035F, 0.035F, 0.30F},
                    {-0.035F, 0.035F, 0.30F}
            }) {
                // UV fixed at 0.5, 0.5 reads one texel, so the color is that texel times the
                // orange tint; the upward normal is kept on every face.
                v.addVertex(pose.last().pose(), vertex[0], vertex[1], vertex[2])
                        .setColor(0xFFFFA85B)
                        .setUv(0.5F, 0.5F)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(pose.last(), 0.0F, 1.0F, 0.0F);
            }
            pose.popPose();
        }

        // Popping before super.render keeps the bolt's rotation out of anything the base renderer
        // draws.
        pose.popPose();
        super.render(bolt, entityYaw, partialTicks, pose, buffers, packedLight);
    }
}
