// Stand-in for Minecraft's client singleton: only the camera entity, which the host sets, and the
// options holding the camera type.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    private Entity cameraEntity;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * The entity the view is taken from; null until the host sets one.
     */
    public Entity getCameraEntity() {
        return this.cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }
}
