// Stand-in for Minecraft's SoundEvent: a named sound. Nothing is heard in the stand-in host.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {}
