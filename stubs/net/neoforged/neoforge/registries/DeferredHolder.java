// Stand-in for NeoForge's DeferredHolder: a holder for an entry that a DeferredRegister fills; get()
// fails until its registry has been filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Equality here is by object identity, unlike NeoForge, where holders with the same registry key
 * are equal.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    public ResourceLocation getId() { return key.location(); }
    public boolean isBound() { return registry() != null && registry().containsKey(getId()); }
    @SuppressWarnings("unchecked")
    @Override public T get() {
        if (value == null) {
            if (!isBound()) throw new NullPointerException("Trying to access unbound value: " + key.location());
            value = (T) registry().get(getId());
        }
        return value;
    }
    @Override public R value() { return get(); }
    @SuppressWarnings("unchecked")
    private Registry<R> registry() { return (Registry<R>) BuiltInRegistries.REGISTRIES.get(ResourceKey.createRegistryKey(key.registryName())); }
    @Override public String toString() { return key.location().toString(); }
}
