/*
 * Renders the mechanical iron golem on the vanilla iron golem model layer with its own texture and
 * a 0.8 shadow. The nested Model finds five named parts in the baked root; each frame
 * prepareMobModel poses the arms, for an attack swing or for walking, and setupAnim then turns the
 * head and swings the legs.
 */
package com.fennefen.client.renderer;

import com.fennefen.entity.MechanicalIronGolemEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class MechanicalIronGolemRenderer extends MobRenderer<MechanicalIronGolemEntity,
        MechanicalIronGolemRenderer.Model> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machine_crisis", "textures/entity/elite_mechanical_iron_golem.png");

    public MechanicalIronGolemRenderer(EntityRendererProvider.Context context) {
        // The baked IRON_GOLEM layer must contain the part names Model looks up.
        super(context, new Model(context.bakeLayer(ModelLayers.IRON_GOLEM)), 0.8F);
    }

    @Override
    public ResourceLocation getTextureLocation(MechanicalIronGolemEntity entity) {
        return TEXTURE;
    }

    public static final class Model extends HierarchicalModel<MechanicalIronGolemEntity> {
        private final ModelPart root;
        private final ModelPart head;
        private final ModelPart rightArm;
        private final ModelPart leftArm;
        private final ModelPart rightLeg;
        private final ModelPart leftLeg;

        /**
         * getChild fails when a name is absent from the baked layer, so a mismatched layer breaks
         * construction, not rendering.
         */
        public Model(ModelPart root) {
            this.root = root;
            this.head = root.getChild("head");
            this.rightArm = root.getChild("right_arm");
            this.leftArm = root.getChild("left_arm");
            this.rightLeg = root.getChild("right_leg");
            this.leftLeg = root.getChild("left_leg");
        }

        @Override
        public ModelPart root() {
            return this.root;
        }

        @Override
        public void setupAnim(MechanicalIronGolemEntity entity,
                              float walkPosition,
                              float walkSpeed,
                              float age,
                              float yaw,
                              float pitch) {
            // Look angles come in degrees and are converted to radians.
            this.head.yRot = yaw * Mth.DEG_TO_RAD;
            this.head.xRot = pitch * Mth.DEG_TO_RAD;
            // Legs swing opposite each other by up to 1.5 rad on a 13-unit triangle wave, scaled
            // by walk speed, so they stay straight at zero speed.
            this.rightLeg.xRot = -1.5F * Mth.triangleWave(walkPosition, 13.0F) * walkSpeed;
            this.leftLeg.xRot = 1.5F * Mth.triangleWave(walkPosition, 13.0F) * walkSpeed;
        }

        @Override
        public void prepareMobModel(MechanicalIronGolemEntity entity,
                                    float walkPosition,
                                    float walkSpeed,
                                    float partialTick) {
            // While attackTicks is positive both arms share one angle from a 10-unit triangle wave
            // of the remaining ticks; with 10 ticks left and no partial tick the wave is 1 and the
            // arms sit at -0.5 rad.
            if (entity.attackTicks() > 0) {
                float swing = Mth.triangleWave(entity.attackTicks() - partialTick, 10.0F);
                this.rightArm.xRot = -2.0F + 1.5F * swing;
                this.leftArm.xRot = this.rightArm.xRot;
            } else {
                // Walking arms swing opposite each other around -0.2 rad; the whole angle,
                // including that base, is scaled by walk speed.
                this.rightArm.xRot = (-0.2F + 1.5F * Mth.triangleWave(walkPosition, 13.0F)) * walkSpeed;
                this.leftArm.xRot = (-0.2F - 1.5F * Mth.triangleWave(walkPosition, 13.0F)) * walkSpeed;
            }
        }
    }
}
