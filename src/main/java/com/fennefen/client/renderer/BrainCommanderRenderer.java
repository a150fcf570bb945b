/*
 * Draws the brain commander entity through GeckoLib, taking geometry, texture and animation from a
 * new BrainCommanderModel, and casts a ground shadow of radius 1.2.
 */
package com.fennefen.client.renderer;

import com.fennefen.client.model.BrainCommanderModel;
import com.fennefen.entity.BrainCommanderEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class BrainCommanderRenderer extends GeoEntityRenderer<BrainCommanderEntity> {

    public BrainCommanderRenderer(EntityRendererProvider.Context context) {
        super(context, new BrainCommanderModel());
        this.shadowRadius = 1.20F;
    }
}
