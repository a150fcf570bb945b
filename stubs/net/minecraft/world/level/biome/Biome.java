// Stand-in for Minecraft's Biome: only its mob spawn settings, which biome modifiers may replace.
package net.minecraft.world.level.biome;

public class Biome {
    private MobSpawnSettings mobSettings;
    public Biome(MobSpawnSettings mobSettings) { this.mobSettings = mobSettings; }
    public MobSpawnSettings getMobSettings() { return mobSettings; }
    public void setMobSettings(MobSpawnSettings mobSettings) { this.mobSettings = mobSettings; }
}
