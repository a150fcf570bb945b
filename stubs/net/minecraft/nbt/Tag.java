// Stand-in for Minecraft's NBT Tag: a typed value in saved data. Type ids follow the save format.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9,
            TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    byte getId();
    Tag copy();

    /** A number, string or array, held with its type id. */
    record Value(byte getId, Object value) implements Tag {
        @Override public Tag copy() {
            return value instanceof long[] a ? new Value(getId, a.clone()) : value instanceof int[] a ? new Value(getId, a.clone()) : this;
        }
    }
}
