// Stand-in for Minecraft's CompoundTag: named tags. A missing or mistyped key reads as 0, false or empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Getters fall back much as the game's do, but storage and text form differ.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() { CompoundTag copy = new CompoundTag(); tags.forEach((k, v) -> copy.tags.put(k, v.copy())); return copy; }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public void remove(String key) { tags.remove(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    /**
     * Numbers, strings and arrays go into one generic value tag, so get returns Tag.Value where
     * Minecraft gives a class per type such as IntTag or StringTag.
     */
    private void value(String key, byte type, Object value) { tags.put(key, new Tag.Value(type, value)); }
    private Object value(String key, byte type) { return tags.get(key) instanceof Tag.Value v && v.getId() == type ? v.value() : null; }
    private Number number(String key) { return tags.get(key) instanceof Tag.Value v && v.value() instanceof Number n ? n : 0; }

    public void putBoolean(String key, boolean value) { value(key, TAG_BYTE, (byte) (value ? 1 : 0)); }
    public void putInt(String key, int value) { value(key, TAG_INT, value); }
    public void putLong(String key, long value) { value(key, TAG_LONG, value); }
    public void putFloat(String key, float value) { value(key, TAG_FLOAT, value); }
    public void putDouble(String key, double value) { value(key, TAG_DOUBLE, value); }
    public void putString(String key, String value) { value(key, TAG_STRING, value); }
    public void putIntArray(String key, int[] value) { value(key, TAG_INT_ARRAY, value); }
    public void putLongArray(String key, long[] value) { value(key, TAG_LONG_ARRAY, value); }
    /** A UUID is kept as an array of four ints. */
    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public String getString(String key) { return value(key, TAG_STRING) instanceof String s ? s : ""; }
    public int[] getIntArray(String key) { return value(key, TAG_INT_ARRAY) instanceof int[] a ? a : new int[0]; }
    public long[] getLongArray(String key) { return value(key, TAG_LONG_ARRAY) instanceof long[] a ? a : new long[0]; }
    public boolean hasUUID(String key) { return getIntArray(key).length == 4; }
    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** The list, if it holds elements of the given type (or is empty). */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type) ? list : new ListTag();
    }
    /**
     * Prints the map's own form, not the SNBT text Minecraft gives.
     */
    @Override public String toString() { return tags.toString(); }
}
