/*
 * Points the brain commander's GeckoLib model, texture and animation at assets named by the
 * entity's model id, then turns the core_yaw bone to follow the head.
 */
package com.fennefen.client.model;

import com.fennefen.FenneFen;
import com.fennefen.entity.BrainCommanderEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class BrainCommanderModel extends GeoModel<BrainCommanderEntity> {
    private ResourceLocation resource(String path) { return ResourceLocation.fromNamespaceAndPath(FenneFen.MODID, path); }
    @Override public ResourceLocation getModelResource(BrainCommanderEntity e) { return resource("geo/" + e.modelId() + ".geo.json"); }
    @Override public ResourceLocation getTextureResource(BrainCommanderEntity e) { return resource("textures/entity/" + e.modelId() + ".png"); }
    @Override public ResourceLocation getAnimationResource(BrainCommanderEntity e) { return resource("animations/" + e.modelId() + ".animation.json"); }
    /**
     * rotLerp interpolates along the shorter arc, so with a previous yaw of 170, a current yaw of
     * -170 and half a tick elapsed, the bone faces 180, not 0; the result is converted to radians
     * and replaces the animated Y rotation.
     */
    @Override public void setCustomAnimations(BrainCommanderEntity e, long id, AnimationState<BrainCommanderEntity> s) {super.setCustomAnimations(e,id,s); getBone("core_yaw").ifPresent(b->b.setRotY(Mth.DEG_TO_RAD*Mth.rotLerp(s.getPartialTick(),e.yHeadRotO,e.getYHeadRot())));}
}
