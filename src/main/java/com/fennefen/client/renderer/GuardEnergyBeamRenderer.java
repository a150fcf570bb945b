/*
 * Draws the guard energy beam from procedural quads instead of a model. render turns the pose so
 * local +Z runs along the beam's end offset, then picks a look by phase: phase 2 sends pulse rings
 * along the beam, phase 0 shows a short charging blade, and any other phase draws the full beam of
 * tapered tubes, helices and end rings. tube, ring and helix only compute corners and pass them to
 * quad, which emits four full-bright vertices through vertex. Colors are packed ARGB, and in the
 * full beam alpha scales their alpha byte by the beam's strength.
 */
package com.fennefen.client.renderer;

import com.fennefen.entity.GuardEnergyBeamEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class GuardEnergyBeamRenderer extends EntityRenderer<GuardEnergyBeamEntity> {

    /**
     * Plain texture, so the vertex color alone sets the look of most glow geometry; ENERGY is only
     * used for one inner textured tube and as the reported texture.
     */
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    private static final ResourceLocation ENERGY = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    /**
     * Two pi as a float, used to split circles into equal segments.
     */
    private static final float TAU = 6.2831855F;

    public GuardEnergyBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(GuardEnergyBeamEntity entity) {
        return ENERGY;
    }

    @Override
    public boolean shouldRender(GuardEnergyBeamEntity beam, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        double dx = beam.getX() - cameraX;
        double dy = beam.getY() - cameraY;
        double dz = beam.getZ() - cameraZ;
        return beam.shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz)
                && frustum.isVisible(beam.getBeamBounds());
    }

    @Override
    public void render(GuardEnergyBeamEntity beam,
                       float entityYaw,
                       float partialTicks,
                       PoseStack pose,
                       MultiBufferSource buffers,
                       int packedLight) {
        // Tick count plus partial tick gives a smoothly rising time that drives every scroll, spin
        // and pulse below.
        float time = beam.tickCount + partialTicks;
        float charge = beam.getStrength();
        Vec3 endOffset = beam.getEndOffset();
        // Normalizing needs a non-zero vector, so an end offset with squared length at or below
        // 1e-6 falls back to the owner's look vector when the owner is a Player, and otherwise to
        // +Z.
        Vec3 direction = endOffset.lengthSqr() > 1.0E-6
                ? endOffset.normalize()
                : beam.getOwner() instanceof Player player ? player.getLookAngle() : new Vec3(0.0, 0.0, 1.0);

        pose.pushPose();
        // Yaw about Y by atan2(x, z), then pitch about X by -atan2(y, horizontal), turns local +Z
        // onto the direction; for straight up (0, 1, 0) the yaw is 0 and the pitch is -pi/2, which
        // carries +Z to +Y.
        pose.mulPose(Axis.YP.rotation((float) Math.atan2(direction.x, direction.z)));
        pose.mulPose(Axis.XP.rotation((float) -Math.atan2(direction.y, direction.horizontalDistance())));

        VertexConsumer glow = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
        // Each of six rings runs along the beam on a cycle (time * 0.10 + pulse / 6) % 1, so it
        // crosses the full length in 10 ticks and the rings are spaced a sixth apart; at time 5,
        // pulse 0 and launch 10, z is 5 and the radius is 0.30 + 5 * 0.035 = 0.475.
        if (beam.getPhase() == 2) {
            float launch = (float) endOffset.length();
            for (int pulse = 0; pulse < 6; pulse++) {
                float z = launch * ((time * 0.10F + pulse / 6.0F) % 1.0F);
                ring(pose, glow, z, 0.30F + z * 0.035F, 0.050F, 0xBB9DF8FF, time * 0.08F);
            }
        } else if (beam.getPhase() == 0) {
            // Blade half-length and radius grow by 0.2 per unit of charge from 0.07, so charge 0.5
            // gives 0.17; the tube spans both sides of the origin and the two rings spin in
            // opposite directions.
            float blade = 0.07F + charge * 0.20F;
            tube(pose, glow, -blade, blade, blade, 0xAABB77FF, time);
            ring(pose, glow, 0.0F, blade * 1.4F, 0.025F, 0x99CF8CFF, time * 0.10F);
            ring(pose, glow, 0.0F, blade * 1.9F, 0.014F, 0x66B147FF, -time * 0.07F);
        } else if (endOffset.length() > 0.03D && charge > 0.001) {
            float length = (float) endOffset.length();
            // True only when the beam's owner is the entity the camera follows and the view is
            // first person; the thick core tubes then start 1.2 blocks out instead of 0.2.
            boolean firstPerson = beam.getOwner() == Minecraft.getInstance().getCameraEntity()
                    && Minecraft.getInstance().options.getCameraType().isFirstPerson();
            // Radius multiplier that swings between 0.92 and 1.00 as time advances.
            float wave = 0.96F + 0.04F * Mth.sin(time * 0.65F);
            // Clamping to length makes the core tubes empty, not inverted, on very short beams,
            // since tube returns when z1 <= z0.
            float coreStart = Math.min(length, firstPerson ? 1.20F : 0.20F);
            tube(pose, glow, coreStart, length, 0.45F * wave, alpha(0x168C39FF, charge), time);
            tube(pose, glow, coreStart, length, 0.22F * wave, alpha(0x36A84CFF, charge), time);

            VertexConsumer energy = buffers.getBuffer(RenderType.entityTranslucentEmissive(ENERGY));
            tube(pose, energy, Math.min(length, 0.15F), length, 0.22F * wave, alpha(0x88CF75FF, charge), time);

            // With a shared batching buffer source, requesting another render type can finish the
            // earlier batch, so the white consumer is requested again before more white geometry
            // is added.
            glow = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
            tube(pose, glow, 0.0F, length, 0.12F, alpha(0xFFFBEFFF, charge), time);
            // Three ribbons start 2.094 rad (about 120 degrees) apart and all turn by 0.16 rad per
            // tick.
            for (int ribbon = 0; ribbon < 3; ribbon++) {
                helix(pose, glow, coreStart, length, 0.30F, ribbon * 2.094F + time * 0.16F, alpha(0xAAEDAAFF, charge));
            }
            ring(pose, glow, Math.min(length, 0.45F), 0.24F, 0.035F, alpha(0xCCF0BEFF, charge), time * 0.12F);
            // The two rings at the tip are skipped once the length reaches 23.98; otherwise they
            // sit 0.035 and 0.055 short of the tip, clamped so z never drops below zero.
            if (length < 23.98F) {
                ring(pose, glow, Math.max(0.0F, length - 0.035F), 0.67F, 0.045F, alpha(0xAAD587FF, charge), time * 0.14F);
                ring(pose, glow, Math.max(0.0F, length - 0.055F), 0.34F, 0.100F, alpha(0xCCF6DEFF, charge), -time * 0.20F);
            }
        }

        pose.popPose();
    }

    /**
     * Keeps the RGB bytes and multiplies only the alpha byte by strength, truncating; 0xAA (170)
     * at strength 0.5 becomes 85 (0x55).
     */
    private static int alpha(int argb, float strength) {
        return (argb & 0x00FFFFFF) | ((int) (((argb >>> 24) * strength)) << 24);
    }

    /**
     * Builds a 12-sided open tube along Z from z0 to z1; an empty or inverted range draws nothing.
     */
    private static void tube(PoseStack pose, VertexConsumer v, float z0, float z1, float radius, int color, float time) {
        if (z1 <= z0) {
            return;
        }
        // Any span crossing z = 1.40 is split there, so the near part carries the whole taper and
        // the far part has full radius at both ends; without the split, a span from 0.2 to 10
        // would widen linearly from 0.30 of its radius to full over the whole length instead of by
        // z = 1.40.
        if (z0 < 1.40F && z1 > 1.40F) {
            tube(pose, v, z0, 1.40F, radius, color, time);
            tube(pose, v, 1.40F, z1, radius, color, time);
            return;
        }

        for (int side = 0; side < 12; side++) {
            float a0 = side * TAU / 12.0F;
            float a1 = (side + 1) * TAU / 12.0F;
            float cos0 = Mth.cos(a0) * radius;
            float sin0 = Mth.sin(a0) * radius;
            float cos1 = Mth.cos(a1) * radius;
            float sin1 = Mth.sin(a1) * radius;
            // Taper factor 0.16 + z / 1.40, clamped to 0.16..1.0, so the tube starts narrow and
            // reaches full radius at about z = 1.18; z = 0.7 gives 0.66.
            float r0 = Math.max(0.16F, Math.min(1.0F, 0.16F + z0 / 1.40F));
            float r1 = Math.max(0.16F, Math.min(1.0F, 0.16F + z1 / 1.40F));
            // V scrolls by 0.035 per tick, and each segment covers half its length in V, so the
            // texture repeats every 2 blocks along the beam.
            quad(pose, v,
                    cos0 * r0, sin0 * r0, z0,
                    cos1 * r0, sin1 * r0, z0,
                    cos1 * r1, sin1 * r1, z1,
                    cos0 * r1, sin0 * r1, z1,
                    color, time * 0.035F, (z1 - z0) * 0.5F);
        }
    }

    /**
     * Builds a flat 32-segment annulus in the XY plane at depth z, between radius - width and
     * radius, turned by angle; radius 0.24 and width 0.035 give an inner edge at 0.205.
     */
    private static void ring(PoseStack pose, VertexConsumer v, float z, float radius, float width, int color, float angle) {
        for (int side = 0; side < 32; side++) {
            float a0 = side * TAU / 32.0F + angle;
            float a1 = (side + 1) * TAU / 32.0F + angle;
            quad(pose, v,
                    Mth.cos(a0) * (radius - width), Mth.sin(a0) * (radius - width), z,
                    Mth.cos(a0) * radius, Mth.sin(a0) * radius, z,
                    Mth.cos(a1) * radius, Mth.sin(a1) * radius, z,
                    Mth.cos(a1) * (radius - width), Mth.sin(a1) * (radius - width), z,
                    color, 0.0F, 1.0F);
        }
    }

    /**
     * Builds one spiral strip 0.036 wide centered on radius, stepping 0.45 along Z and turning
     * 1.10 rad per block; the last step is clamped to end exactly at z1.
     */
    private static void helix(PoseStack pose, VertexConsumer v, float z0, float z1, float radius, float angle, int color) {
        for (float z = z0; z < z1; z += 0.45F) {
            float next = Math.min(z1, z + 0.45F);
            float a0 = z * 1.10F + angle;
            float a1 = next * 1.10F + angle;
            float width = 0.018F;
            quad(pose, v,
                    Mth.cos(a0) * (radius - width), Mth.sin(a0) * (radius - width), z,
                    Mth.cos(a0) * (radius + width), Mth.sin(a0) * (radius + width), z,
                    Mth.cos(a1) * (radius + width), Mth.sin(a1) * (radius + width), next,
                    Mth.cos(a1) * (radius - width), Mth.sin(a1) * (radius - width), next,
                    color, 0.0F, 1.0F);
        }
    }

    /**
     * Corners must be given in winding order; U runs 0 to 1 across the quad and V runs from scroll
     * to scroll + length along it.
     */
    private static void quad(
            PoseStack pose,
            VertexConsumer v,
            float x0, float y0, float z0,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            int color,
            float scroll,
            float length
    ) {
        vertex(pose, v, x0, y0, z0, color, 0.0F, scroll);
        vertex(pose, v, x1, y1, z1, color, 1.0F, scroll);
        vertex(pose, v, x2, y2, z2, color, 1.0F, scroll + length);
        vertex(pose, v, x3, y3, z3, color, 0.0F, scroll + length);
    }

    /**
     * Positions are transformed by the current pose matrix, and every vertex is full-bright with
     * no overlay, so the packedLight passed to render never affects the beam.
     */
    private static void vertex(PoseStack pose,
                               VertexConsumer v,
                               float x,
                               float y,
                               float z,
                               int color,
                               float u,
                               float vertex) {
        v.addVertex(pose.last().pose(), x, y, z)
                .setColor(color)
                .setUv(u, vertex)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose.last(), 0.0F, 1.0F, 0.0F);
    }
}
