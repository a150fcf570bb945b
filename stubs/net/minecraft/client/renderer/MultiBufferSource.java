// Stand-in for Minecraft's MultiBufferSource, which hands a renderer the vertex buffer of a render
// type. Nothing reaches a screen here: BufferSource keeps every vertex it is given, already moved
// by the pose, so what a renderer drew can be read and counted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * One kept buffer per render type, in the order the types were first asked for.
     */
    final class BufferSource implements MultiBufferSource {
        private final Map<RenderType, KeptBuffer> buffers = new LinkedHashMap<>();

        @Override
        public KeptBuffer getBuffer(RenderType type) {
            return this.buffers.computeIfAbsent(type, t -> new KeptBuffer());
        }

        public Map<RenderType, KeptBuffer> buffers() {
            return Collections.unmodifiableMap(this.buffers);
        }

        /**
         * Vertices kept over all render types.
         */
        public int vertexCount() {
            return this.buffers.values().stream().mapToInt(b -> b.vertices().size()).sum();
        }
    }

    /**
     * A buffer that keeps the position of each vertex; colour, texture, overlay, light and normal
     * are taken and not kept.
     */
    final class KeptBuffer implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();

        @Override
        public KeptBuffer addVertex(Matrix4f pose, float x, float y, float z) {
            this.vertices.add(new Vertex(pose.transformPosition(x, y, z, new Vector3f())));
            return this;
        }

        @Override
        public KeptBuffer setColor(int argb) {
            return this;
        }

        @Override
        public KeptBuffer setUv(float u, float v) {
            return this;
        }

        @Override
        public KeptBuffer setOverlay(int overlay) {
            return this;
        }

        @Override
        public KeptBuffer setLight(int light) {
            return this;
        }

        @Override
        public KeptBuffer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            return this;
        }

        public List<Vertex> vertices() {
            return Collections.unmodifiableList(this.vertices);
        }
    }

    /**
     * A kept vertex: its position after the pose.
     */
    final class Vertex {
        public final Vector3f position;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }
}
