// Stand-in for Minecraft's EntityDataSerializer: the type of a synced value, here only a copy rule.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public record EntityDataSerializer<T>(UnaryOperator<T> copier) {
    public T copy(T value) { return copier.apply(value); }
}
