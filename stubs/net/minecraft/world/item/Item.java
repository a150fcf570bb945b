// Stand-in for Minecraft's Item: an item type, used on blocks through useOn.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Each block's item form, filled as block items are made. */
    protected static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    public Item(Properties properties) {}
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }
    @Override public Item asItem() { return this; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    @Override public String toString() { var id = BuiltInRegistries.ITEM.getKey(this); return id == null ? "item" : id.toString(); }

    public static class Properties {}
}
