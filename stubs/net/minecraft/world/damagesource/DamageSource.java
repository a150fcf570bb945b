// Stand-in for Minecraft's DamageSource: a damage kind with the entity that caused it and the one that hit.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity causing, direct;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type; this.direct = direct; this.causing = causing;
    }
    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
    /** The entity responsible, such as a projectile's owner. */
    @Nullable public Entity getEntity() { return causing; }
    @Nullable public Entity getDirectEntity() { return direct; }
    @Override public String toString() { return type.location().getPath(); }
}
