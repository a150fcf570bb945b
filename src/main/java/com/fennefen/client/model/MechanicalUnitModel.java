/*
 * Serves any animated mechanical entity from assets named by its model id, and only fortress
 * turrets get procedural aiming on top of their animations.
 */
package com.fennefen.client.model;

import com.fennefen.FenneFen;
import com.fennefen.entity.AnimatedMechanicalEntity;
import com.fennefen.entity.FortressTurretEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class MechanicalUnitModel<T extends AnimatedMechanicalEntity> extends GeoModel<T> {
    private ResourceLocation resource(String path) { return ResourceLocation.fromNamespaceAndPath(FenneFen.MODID, path); }
    @Override public ResourceLocation getModelResource(T e) { return resource("geo/" + e.modelId() + ".geo.json"); }
    @Override public ResourceLocation getTextureResource(T e) { return resource("textures/entity/" + e.modelId() + ".png"); }
    @Override public ResourceLocation getAnimationResource(T e) { return resource("animations/" + e.modelId() + ".animation.json"); }
    /**
     * Unlike the dog's additive head turn, these calls overwrite the animated rotations: core_yaw
     * takes the interpolated head yaw and gun_pitch takes the cannon pitch, both converted from
     * degrees.
     */
    @Override public void setCustomAnimations(T e, long id, AnimationState<T> s) {super.setCustomAnimations(e,id,s); if(e instanceof FortressTurretEntity ft){getBone("core_yaw").ifPresent(b->b.setRotY(Mth.DEG_TO_RAD*Mth.rotLerp(s.getPartialTick(),ft.yHeadRotO,ft.yHeadRot))); getBone("gun_pitch").ifPresent(b->b.setRotX(Mth.DEG_TO_RAD*ft.cannonPitch()));}}
}
