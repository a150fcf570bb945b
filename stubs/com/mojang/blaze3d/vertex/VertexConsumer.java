// Stand-in for Minecraft's VertexConsumer, the sink a renderer writes vertices to: a position
// through the pose matrix, then the colour, texture, overlay, light and normal of that vertex.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /**
     * Starts a vertex at (x, y, z) moved by the pose matrix.
     */
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    /**
     * Colour as ARGB.
     */
    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    /**
     * Normal turned by the pose's normal matrix.
     */
    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
