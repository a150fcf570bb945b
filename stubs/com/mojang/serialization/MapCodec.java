// Stand-in for Minecraft's MapCodec (its data-fixer library): decodes a value from a JSON object's fields.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;
import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Function<JsonObject, A> decoder;
    private MapCodec(Function<JsonObject, A> decoder) { this.decoder = decoder; }

    /** A codec with no fields: every object decodes to a fresh value from the supplier. */
    public static <A> MapCodec<A> unit(Supplier<A> value) { return new MapCodec<>(json -> value.get()); }
    public A decode(JsonObject json) { return decoder.apply(json); }
}
