// Stand-in for NeoForge's MobSpawnSettingsBuilder: a biome's spawn entries, open to additions.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class MobSpawnSettingsBuilder {
    private final Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    /**
     * Only the spawner lists are copied; NeoForge's builder also keeps the original's creature
     * spawn probability and mob spawn costs.
     */
    public MobSpawnSettingsBuilder(MobSpawnSettings original) { original.spawners().forEach((c, list) -> spawners.put(c, new ArrayList<>(list))); }
    /** A read-only view that follows later additions. */
    public List<MobSpawnSettings.SpawnerData> getSpawner(MobCategory category) {
        return Collections.unmodifiableList(spawners.computeIfAbsent(category, c -> new ArrayList<>()));
    }
    public MobSpawnSettingsBuilder addSpawn(MobCategory category, MobSpawnSettings.SpawnerData data) {
        spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(data);
        return this;
    }
    public MobSpawnSettings build() {
        Map<MobCategory, List<MobSpawnSettings.SpawnerData>> copy = new EnumMap<>(MobCategory.class);
        spawners.forEach((c, list) -> copy.put(c, List.copyOf(list)));
        return new MobSpawnSettings(copy);
    }
}
