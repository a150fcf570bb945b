// Stand-in for Minecraft's SynchedEntityData: the values an entity syncs to clients. Each must be
// defined by the entity's defineSynchedData before it is read or written.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }

    /**
     * One global counter, ignoring the owner class; Minecraft numbers ids per entity class,
     * continuing after the parent's.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Synced value " + key.id() + " was never defined");
        return (T) values.get(key.id());
    }
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Synced value " + key.id() + " was never defined");
        values.put(key.id(), key.serializer().copy(value));
    }

    public static final class Builder {
        private final Map<Integer, Object> values = new HashMap<>();
        public Builder(Object entity) {}
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.putIfAbsent(key.id(), value) != null) throw new IllegalStateException("Synced value " + key.id() + " defined twice");
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
