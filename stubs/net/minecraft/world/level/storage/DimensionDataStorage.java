// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name. save() writes what is
// dirty; data not yet loaded is read from what was saved, or made new.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> saved, HolderLookup.Provider registries) { this.saved = saved; this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> saved.containsKey(key)
                ? factory.deserializer().apply(saved.get(key), registries) : factory.constructor().get());
    }
    public void save() {
        cache.forEach((name, data) -> { if (data.isDirty()) { saved.put(name, data.save(new CompoundTag(), registries)); data.setDirty(false); } });
    }
}
