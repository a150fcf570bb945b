/*
 * Draws every AnimatedMechanicalEntity subtype registered with it through one shared GeckoLib
 * MechanicalUnitModel and a 0.5 shadow; only the support drone gets a different render offset.
 */
package com.fennefen.client.renderer;

import com.fennefen.client.model.MechanicalUnitModel;
import com.fennefen.entity.AnimatedMechanicalEntity;
import com.fennefen.entity.MechanicalSupportDroneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class MechanicalUnitRenderer<T extends AnimatedMechanicalEntity>
        extends GeoEntityRenderer<T> {

    public MechanicalUnitRenderer(EntityRendererProvider.Context context) {
        super(context, new MechanicalUnitModel<>());
        this.shadowRadius = 0.5F;
    }

    @Override
    public Vec3 getRenderOffset(T entity, float partialTicks) {
        // The support drone is drawn below its position.
        if (entity instanceof MechanicalSupportDroneEntity) {
            // A fixed shift of 0.7 blocks downward, new each call and unaffected by partial ticks.
            return new Vec3(0.0D, -0.7D, 0.0D);
        }
        // Every other subtype keeps the base renderer's offset.
        return super.getRenderOffset(entity, partialTicks);
    }
}
