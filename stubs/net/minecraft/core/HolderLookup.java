// Stand-in for Minecraft's HolderLookup: save and load are handed a Provider of the registries.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
