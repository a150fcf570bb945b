// Stand-in for Minecraft's LootTable: read from data/<ns>/loot_table/<path>.json and rolled. Only
// the shapes the mod's files use: pools with a number (or min/max) of rolls, item entries with
// weights, set_count with a number or a uniform min/max, and a pool condition entity_properties
// whose nbt predicate, a compound of compounds and whole numbers, the killed entity's saved data
// must hold. A missing file drops nothing.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class LootTable {
    private final JsonObject json;
    private LootTable(JsonObject json) { this.json = json; }

    public static LootTable load(ResourceLocation id) {
        try (InputStream in = LootTable.class.getResourceAsStream("/data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json")) {
            return new LootTable(in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Rolls the pools whose conditions the entity's saved data meets. */
    public List<ItemStack> getRandomItems(RandomSource random, CompoundTag entity) {
        List<ItemStack> drops = new ArrayList<>();
        if (!json.has("pools")) return drops;
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (pool.has("conditions") && !pool.getAsJsonArray("conditions").asList().stream().allMatch(c ->
                    match(c.getAsJsonObject().getAsJsonObject("predicate").get("nbt").getAsString(), 0, entity) > 0)) continue;
            int rolls = number(pool.get("rolls"), random), total = 0;
            for (JsonElement e : pool.getAsJsonArray("entries")) total += weight(e.getAsJsonObject());
            for (int roll = 0; roll < rolls && total > 0; roll++) {
                int pick = random.nextInt(total);
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if ((pick -= weight(entry)) >= 0) continue;
                    int count = 1;
                    if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
                        if (f.getAsJsonObject().get("function").getAsString().endsWith("set_count")) count = number(f.getAsJsonObject().get("count"), random);
                    }
                    drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())), count));
                    break;
                }
            }
        }
        return drops;
    }
    /**
     * Matches the SNBT compound that starts at s[i] against the data: each key must be there,
     * a compound holding what the nested one names, a number equal. Returns the index after the
     * compound's closing brace, or -1 on a mismatch.
     */
    private static int match(String s, int i, CompoundTag data) {
        for (i++; s.charAt(i) != '}'; ) {
            int colon = s.indexOf(':', i);
            String key = s.substring(i, colon);
            i = colon + 1;
            if (s.charAt(i) == '{') {
                if ((i = match(s, i, data.getCompound(key))) < 0) return -1;
            } else {
                int end = i;
                while (s.charAt(end) != ',' && s.charAt(end) != '}') end++;
                if (!data.contains(key) || data.getInt(key) != Integer.parseInt(s.substring(i, end))) return -1;
                i = end;
            }
            if (s.charAt(i) == ',') i++;
        }
        return i + 1;
    }
    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }
    private static int number(JsonElement value, RandomSource random) {
        if (value == null) return 1;
        if (value.isJsonPrimitive()) return value.getAsInt();
        int min = value.getAsJsonObject().get("min").getAsInt(), max = value.getAsJsonObject().get("max").getAsInt();
        return min + random.nextInt(max - min + 1);
    }
}
