/*
 * Gives the mechanical dog fixed GeckoLib asset paths and layers head tracking over its
 * animations.
 */
package com.fennefen.client.model;

import com.fennefen.FenneFen;
import com.fennefen.entity.MechanicalDogEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public final class MechanicalDogModel extends GeoModel<MechanicalDogEntity> {
    private static ResourceLocation resource(String path) { return ResourceLocation.fromNamespaceAndPath(FenneFen.MODID, path); }
    @Override public ResourceLocation getModelResource(MechanicalDogEntity animatable) { return resource("geo/mechanical_dog.geo.json"); }
    @Override public ResourceLocation getTextureResource(MechanicalDogEntity animatable) { return resource("textures/entity/mechanical_dog.png"); }
    @Override public ResourceLocation getAnimationResource(MechanicalDogEntity animatable) { return resource("animations/mechanical_dog.animation.json"); }
    /**
     * When model data is present and the dog is not biting, clamped head pitch and yaw are added
     * to the head bone's animated rotation, so an 80 degree yaw turns the head by only 55 degrees;
     * while biting, the animation alone moves the head.
     */
    @Override public void setCustomAnimations(MechanicalDogEntity animatable, long instanceId, AnimationState<MechanicalDogEntity> state) {super.setCustomAnimations(animatable,instanceId,state); EntityModelData data=state.getData(DataTickets.ENTITY_MODEL_DATA); if(data!=null&&!animatable.isBiting()) getBone("head").ifPresent(h->{h.setRotX(h.getRotX()+Mth.clamp(data.headPitch(),-35F,35F)*Mth.DEG_TO_RAD); h.setRotY(h.getRotY()+Mth.clamp(data.netHeadYaw(),-55F,55F)*Mth.DEG_TO_RAD);});}
}
