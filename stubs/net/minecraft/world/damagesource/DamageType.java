// Stand-in for Minecraft's DamageType: the kind of a damage source; only its id matters here.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
