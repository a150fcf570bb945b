/*
 * Draws the mechanical wither skull through GeckoLib with an inline GeoModel that sends every
 * skull to the same model, texture and animation files in the machine_crisis namespace, and sets a
 * 0.2 shadow.
 */
package com.fennefen.client.renderer;

import com.fennefen.entity.MechanicalWitherSkullEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class MechanicalSkullRenderer extends GeoEntityRenderer<MechanicalWitherSkullEntity> {

    public MechanicalSkullRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            // Puts every path under the machine_crisis namespace.
            private ResourceLocation id(String path) {
                return ResourceLocation.fromNamespaceAndPath("machine_crisis", path);
            }

            @Override
            public ResourceLocation getModelResource(MechanicalWitherSkullEntity object) {
                return id("geo/mechanical_wither_skull.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(MechanicalWitherSkullEntity object) {
                // The skull samples the mechanical wither's texture sheet, so its model UVs must
                // match that sheet.
                return id("textures/entity/mechanical_wither.png");
            }

            @Override
            public ResourceLocation getAnimationResource(MechanicalWitherSkullEntity animatable) {
                return id("animations/mechanical_wither_skull.animation.json");
            }
        });
        this.shadowRadius = 0.20F;
    }
}
