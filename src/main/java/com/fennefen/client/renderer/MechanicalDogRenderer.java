/*
 * Draws the mechanical dog through GeckoLib, taking geometry, texture and animation from a new
 * MechanicalDogModel, and casts a ground shadow of radius 0.45.
 */
package com.fennefen.client.renderer;

import com.fennefen.client.model.MechanicalDogModel;
import com.fennefen.entity.MechanicalDogEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class MechanicalDogRenderer extends GeoEntityRenderer<MechanicalDogEntity> {

    public MechanicalDogRenderer(EntityRendererProvider.Context context) {
        super(context, new MechanicalDogModel());
        this.shadowRadius = 0.45F;
    }
}
