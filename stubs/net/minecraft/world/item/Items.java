// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Here AIR is a plain item with no block behind it, unlike Minecraft, where it is the air block's
 * item.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item REDSTONE = register("redstone");
    public static final Item QUARTZ = register("quartz");
    public static final Item DIAMOND = register("diamond");

    private static Item register(String id) { return Registry.register(BuiltInRegistries.ITEM, "minecraft:" + id, new Item(new Item.Properties())); }
    private Items() {}
}
