package com.fennefen.example;

import com.fennefen.entity.GuardEnergyBeamEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.model.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The host's render report: one frame of the given entities through their registered renderers,
 * seen from the camera entity, with one line per entity telling what the frame produced.
 */
public final class ExampleRender {
    /**
     * Frames are rendered as at the end of the last tick.
     */
    private static final float PARTIAL_TICK = 1.0F;

    private ExampleRender() {}

    /**
     * Renders each entity once: the camera entity becomes the client's camera, the frustum looks
     * from its eyes along its view, and an entity its renderer culls is reported as not drawn.
     * Otherwise the pose is moved by the render offset and the entity drawn into a buffer source
     * that keeps its vertices. The line then shows, for GeckoLib units, what each controller plays
     * (animation, how many times it has started on that controller, ticks since it
     * last started, blend ticks) and the bone rotations in radians, plus the
     * render offset if any; for models, the part rotations; for drawn geometry, the vertex count
     * per render type.
     */
    @SuppressWarnings("unchecked")
    public static void render(Iterable<? extends Entity> entities, Map<EntityType<?>, EntityRenderer<?>> renderers, Entity camera, PrintStream out) {
        Minecraft.getInstance().setCameraEntity(camera);
        Vec3 eye = camera.getEyePosition();
        Frustum frustum = new Frustum(eye, camera.getLookAngle());
        for (Entity entity : entities) {
            String name = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + "#" + entity.getId();
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(entity.getType());
            if (renderer == null) {
                out.println(name + " no renderer");
                continue;
            }
            if (!renderer.shouldRender(entity, frustum, eye.x, eye.y, eye.z)) {
                out.println(name + " not drawn (out of view or range)");
                continue;
            }
            PoseStack pose = new PoseStack();
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            Vec3 offset = renderer.getRenderOffset(entity, PARTIAL_TICK);
            pose.pushPose();
            pose.translate(offset.x, offset.y, offset.z);
            renderer.render(entity, entity.getYRot(), PARTIAL_TICK, pose, buffers, LightTexture.FULL_BRIGHT);
            pose.popPose();

            StringBuilder line = new StringBuilder(name);
            if (renderer instanceof GeoEntityRenderer<?> geo && entity instanceof GeoAnimatable animatable) {
                line.append(controllers(animatable, entity.getId())).append(bones(geo));
            }
            if (renderer instanceof MobRenderer<?, ?> mob && mob.getModel() instanceof HierarchicalModel<?> model) {
                line.append(parts(model.root()));
            }
            if (entity instanceof GuardEnergyBeamEntity beam) line.append(" phase=").append(beam.getPhase());
            if (buffers.vertexCount() > 0 || !(renderer instanceof GeoEntityRenderer<?>) && !(renderer instanceof MobRenderer<?, ?>)) {
                line.append(" vertices=").append(buffers.vertexCount());
                buffers.buffers().forEach((type, buffer) -> line.append(' ').append(type).append('=').append(buffer.vertices().size()));
            }
            if (offset.lengthSqr() > 0.0) line.append(" offset=").append(vector(offset.x, offset.y, offset.z));
            if (pose.depth() != 1) line.append(" unbalanced poses=").append(pose.depth());
            out.println(line);
        }
    }

    private static String controllers(GeoAnimatable animatable, long instanceId) {
        StringJoiner joiner = new StringJoiner("; ", " controllers[", "]");
        Map<String, ? extends AnimationController<?>> controllers = animatable.getAnimatableInstanceCache().getManagerForId(instanceId).getAnimationControllers();
        controllers.forEach((name, controller) -> joiner.add(controller.getCurrentRawAnimation() == null ? name + "=stopped"
                : String.format(Locale.ROOT, "%s=%s start %d +%.1ft blend %d", name, controller.getCurrentRawAnimation(),
                        controller.getStartCount(), controller.getAnimationTicks(), controller.getTransitionLength())));
        return joiner.toString();
    }

    private static String bones(GeoEntityRenderer<?> renderer) {
        StringJoiner joiner = new StringJoiner(" ", " bones[", "]");
        for (GeoBone bone : renderer.getGeoModel().getBones()) joiner.add(bone.getName() + "=" + vector(bone.getRotX(), bone.getRotY(), bone.getRotZ()));
        return joiner.toString();
    }

    private static String parts(ModelPart root) {
        StringJoiner joiner = new StringJoiner(" ", " parts[", "]");
        root.children().forEach((name, part) -> joiner.add(name + "=" + vector(part.xRot, part.yRot, part.zRot)));
        return joiner.toString();
    }

    /**
     * Three decimals; values that round to zero print as 0.000, never -0.000.
     */
    private static String vector(double x, double y, double z) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", unsigned(x), unsigned(y), unsigned(z));
    }

    private static double unsigned(double value) {
        return Math.abs(value) < 5.0E-4 ? 0.0 : value;
    }
}
