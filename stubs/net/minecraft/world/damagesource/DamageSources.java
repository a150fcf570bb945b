// Stand-in for Minecraft's DamageSources: the sources the mod and the stand-in host create.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Each call builds a new source from a bare key; Minecraft resolves types from the registry and
 * caches sources like generic.
 */
public final class DamageSources {
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC, null, null); }
    public DamageSource genericKill() { return new DamageSource(DamageTypes.GENERIC_KILL, null, null); }
    public DamageSource onFire() { return new DamageSource(DamageTypes.ON_FIRE, null, null); }
    public DamageSource wither() { return new DamageSource(DamageTypes.WITHER, null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource thrown(Entity projectile, @Nullable Entity thrower) { return new DamageSource(DamageTypes.THROWN, projectile, thrower); }
    public DamageSource sonicBoom(Entity attacker) { return new DamageSource(DamageTypes.SONIC_BOOM, attacker, attacker); }
}
