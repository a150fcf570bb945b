// Stand-in for Minecraft's Frustum, the camera's view volume used to skip what cannot be seen.
// Plain: a camera position and view direction, and a box is visible when any part of it lies in
// front of the camera (or the camera is inside it).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Frustum {
    private final Vec3 position;
    private final Vec3 direction;

    /**
     * The direction need not be of unit length but must not be zero.
     */
    public Frustum(Vec3 position, Vec3 direction) {
        if (direction.lengthSqr() < 1.0E-12) throw new IllegalArgumentException("Frustum needs a view direction");
        this.position = position;
        this.direction = direction.normalize();
    }

    public boolean isVisible(AABB box) {
        if (box.contains(this.position)) return true;
        // The corner furthest along the view direction decides whether any part is in front.
        double x = (this.direction.x >= 0 ? box.maxX : box.minX) - this.position.x;
        double y = (this.direction.y >= 0 ? box.maxY : box.minY) - this.position.y;
        double z = (this.direction.z >= 0 ? box.maxZ : box.minZ) - this.position.z;
        return x * this.direction.x + y * this.direction.y + z * this.direction.z > 0.0;
    }
}
