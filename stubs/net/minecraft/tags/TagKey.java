// Stand-in for Minecraft's TagKey: a named set of registry entries, read from
// data/<namespace>/tags/<registry>/<path>.json ({"values": ["ns:id", ...]}); a missing file is an empty tag.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CONTENTS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** The ids the tag's data file lists. */
    public Set<ResourceLocation> values() {
        return CONTENTS.computeIfAbsent(this, key -> {
            Set<ResourceLocation> ids = new HashSet<>();
            String path = "/data/" + location.getNamespace() + "/tags/" + registry.location().getPath() + "/" + location.getPath() + ".json";
            try (InputStream in = TagKey.class.getResourceAsStream(path)) {
                if (in == null) return ids;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Each entry is read as a plain id string; Minecraft's tag loader also expands '#'
                // references to other tags and accepts object entries marked optional.
                for (JsonElement value : json.getAsJsonArray("values")) ids.add(ResourceLocation.parse(value.getAsString()));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return ids;
        });
    }
}
