// Stand-in for GeckoLib's GeoEntityRenderer: renders an animated entity through its GeoModel. Each
// render runs the entity's controllers (registered once per entity through its instance cache) and
// then the model's custom animations. Nothing is drawn: the host has no screen, so the posed bones
// are the result.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return this.model.getTextureResource(animatable);
    }

    /**
     * The entity's id is its instance id. It moves when its horizontal motion is over 0.00375
     * blocks a tick (a walk speed of 0.015). Head yaw is taken relative to the body, both
     * interpolated by the partial tick.
     */
    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        long instanceId = entity.getId();
        boolean moving = entity.getDeltaMovement().horizontalDistance() * 4.0 > 0.015;
        AnimationState<T> state = new AnimationState<>(entity, partialTicks, moving, entity.tickCount + partialTicks);
        float netHeadYaw = 0.0F;
        if (entity instanceof LivingEntity living) {
            netHeadYaw = Mth.wrapDegrees(Mth.rotLerp(partialTicks, living.yHeadRotO, living.yHeadRot)
                    - Mth.rotLerp(partialTicks, living.yBodyRotO, living.yBodyRot));
        }
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(netHeadYaw, entity.getXRot()));

        this.model.prepareBones(entity);
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(instanceId);
        manager.process(state, this.model.getAnimationNames(entity));
        this.model.setCustomAnimations(entity, instanceId, state);
        super.render(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }
}
