// Stand-in for Minecraft's GameRules: the boolean rules the mod and the host's spawner read.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public record Key<T>(String id, boolean defaultValue) {}
    public static final class BooleanValue {}
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning", true);
    private final Map<Key<BooleanValue>, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key<BooleanValue> key) { return values.getOrDefault(key, key.defaultValue()); }
    public void set(Key<BooleanValue> key, boolean value) { values.put(key, value); }
}
