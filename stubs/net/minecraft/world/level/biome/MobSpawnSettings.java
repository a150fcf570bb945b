// Stand-in for Minecraft's MobSpawnSettings: a biome's spawn entries by category.
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.random.Weight;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners;
    public MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) { this.spawners = new EnumMap<>(spawners); }
    /**
     * Returns a plain list, where Minecraft gives a weighted random list; a category with no entry
     * gives an empty list.
     */
    public List<SpawnerData> getMobs(MobCategory category) { return spawners.getOrDefault(category, List.of()); }
    public Map<MobCategory, List<SpawnerData>> spawners() { return spawners; }

    public static class SpawnerData {
        public final EntityType<?> type;
        public final int minCount, maxCount;
        private final Weight weight;
        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type; this.weight = new Weight(weight); this.minCount = minCount; this.maxCount = maxCount;
        }
        public Weight getWeight() { return weight; }
        @Override public String toString() { return type + "*(" + minCount + "-" + maxCount + "):" + weight.asInt(); }
    }
}
