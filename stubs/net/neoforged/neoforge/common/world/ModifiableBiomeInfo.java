// Stand-in for NeoForge's ModifiableBiomeInfo: runs every biome modifier through each phase in order
// over a builder of the biome's settings, then gives the biome the result.
package net.neoforged.neoforge.common.world;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public final class ModifiableBiomeInfo {
    public static void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = new BiomeInfo.Builder(new MobSpawnSettingsBuilder(biome.value().getMobSettings()));
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) for (BiomeModifier modifier : modifiers) modifier.modify(biome, phase, builder);
        biome.value().setMobSettings(builder.getMobSpawnSettings().build());
    }

    public static final class BiomeInfo {
        public static final class Builder {
            private final MobSpawnSettingsBuilder spawns;
            Builder(MobSpawnSettingsBuilder spawns) { this.spawns = spawns; }
            public MobSpawnSettingsBuilder getMobSpawnSettings() { return spawns; }
        }
    }
    private ModifiableBiomeInfo() {}
}
