// Stand-in for Minecraft's PoseStack, a stack of JOML pose matrices that renderers push,
// turn and pop while they build geometry.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    /**
     * Starts with one identity pose.
     */
    public PoseStack() {
        this.poses.push(new Pose(new Matrix4f()));
    }

    /**
     * Saves a copy of the current pose, so later changes are undone by popPose.
     */
    public void pushPose() {
        Pose last = last();
        this.poses.push(new Pose(new Matrix4f(last.pose)));
    }

    /**
     * Drops the current pose. The first pose is never dropped.
     */
    public void popPose() {
        if (this.poses.size() == 1) throw new IllegalStateException("popPose without a matching pushPose");
        this.poses.pop();
    }

    public Pose last() {
        return this.poses.peek();
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
    }

    public void translate(double x, double y, double z) {
        last().pose.translate((float) x, (float) y, (float) z);
    }

    /**
     * Depth of the stack; 1 when every push has been popped.
     */
    public int depth() {
        return this.poses.size();
    }

    /**
     * One entry: the position matrix.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return this.pose;
        }
    }
}
