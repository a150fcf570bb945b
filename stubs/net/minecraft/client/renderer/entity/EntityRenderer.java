// Stand-in for Minecraft's EntityRenderer, the base of every entity renderer: whether an entity is
// drawn this frame, where its drawing is offset, its texture and the drawing itself.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    /**
     * Radius of the ground shadow in blocks.
     */
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    /**
     * Drawn when the entity is within its render distance of the camera and its box, grown by half
     * a block, is in view.
     */
    public boolean shouldRender(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return entity.shouldRenderAtSqrDistance(entity.distanceToSqr(cameraX, cameraY, cameraZ))
                && frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    /**
     * Shift of the drawing from the entity's position; none by default.
     */
    public Vec3 getRenderOffset(T entity, float partialTicks) {
        return Vec3.ZERO;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /**
     * Draws the entity at the pose's origin. The base draws nothing of its own (name tags are not
     * shown by this host); subclasses draw the entity and may call it last.
     */
    public void render(T entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {}
}
