// Stand-in for Minecraft's Block: a block type with one state; popResource drops an item entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    /** Block update flags: notify neighbours (1) and send the change to clients (2). */
    public static final int UPDATE_ALL = 3;
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) { super(properties); }
    public final BlockState defaultBlockState() { return defaultState; }
    public Properties properties() { return properties; }
    @Override public Item asItem() { return Item.byBlock(this); }
    public void onRemoveState(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) { onRemove(state, level, pos, newState, moved); }

    /** Drops the stack as an item entity at the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }
    @Override public String toString() { var id = BuiltInRegistries.BLOCK.getKey(this); return id == null ? "block" : id.toString(); }
}
