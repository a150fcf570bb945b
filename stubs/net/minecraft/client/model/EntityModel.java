// Stand-in for Minecraft's EntityModel, the base of an entity's posable model: a mob renderer
// prepares it and then sets up its animation on every render.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /**
     * Poses the parts. Walk position and speed come from the entity's walking, age is in ticks,
     * and yaw (head relative to body) and pitch are in degrees.
     */
    public abstract void setupAnim(T entity, float walkPosition, float walkSpeed, float age, float yaw, float pitch);

    /**
     * Runs before setupAnim with the partial tick, for poses that depend on it. The base model
     * needs nothing here.
     */
    public void prepareMobModel(T entity, float walkPosition, float walkSpeed, float partialTick) {}
}
