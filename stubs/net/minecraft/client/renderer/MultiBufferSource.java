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
     * A buffer that keeps its vertices. Each setter fills the vertex last added.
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
            current().color = argb;
            return this;
        }

        @Override
        public KeptBuffer setUv(float u, float v) {
            Vertex vertex = current();
            vertex.u = u;
            vertex.v = v;
            return this;
        }

        @Override
        public KeptBuffer setOverlay(int overlay) {
            current().overlay = overlay;
            return this;
        }

        @Override
        public KeptBuffer setLight(int light) {
            current().light = light;
            return this;
        }

        @Override
        public KeptBuffer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            pose.normal().transform(x, y, z, current().normal).normalize();
            return this;
        }

        public List<Vertex> vertices() {
            return Collections.unmodifiableList(this.vertices);
        }

        private Vertex current() {
            if (this.vertices.isEmpty()) throw new IllegalStateException("No vertex started");
            return this.vertices.getLast();
        }
    }

    /**
     * A kept vertex: its position after the pose, ARGB colour, texture coordinates, overlay,
     * packed light and turned normal.
     */
    final class Vertex {
        public final Vector3f position;
        public final Vector3f normal = new Vector3f();
        public int color;
        public float u;
        public float v;
        public int overlay;
        public int light;

        Vertex(Vector3f position) {
            this.position = position;
        }

        @Override
        public String toString() {
            return String.format("(%.3f, %.3f, %.3f) #%08X", this.position.x, this.position.y, this.position.z, this.color);
        }
    }
}
