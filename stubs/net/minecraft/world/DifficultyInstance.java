// Stand-in for Minecraft's DifficultyInstance: the difficulty in force where a mob spawns.
package net.minecraft.world;

public record DifficultyInstance(Difficulty difficulty) {
}
