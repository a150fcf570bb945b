// Stand-in for Minecraft's DamageTypes: the damage kinds the mod and the stand-in host use.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    /**
     * Minecraft keeps this registry key in Registries.DAMAGE_TYPE, not here.
     */
    public static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    public static final ResourceKey<DamageType> GENERIC = key("generic"), GENERIC_KILL = key("generic_kill"),
            MOB_ATTACK = key("mob_attack"), PLAYER_ATTACK = key("player_attack"), THROWN = key("thrown"),
            SONIC_BOOM = key("sonic_boom"), ON_FIRE = key("on_fire"), WITHER = key("wither");

    private static ResourceKey<DamageType> key(String id) { return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(id)); }
    private DamageTypes() {}
}
