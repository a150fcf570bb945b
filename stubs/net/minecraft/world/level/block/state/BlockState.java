// Stand-in for Minecraft's BlockState: a block in the world. Blocks here have one state each; every
// block but air is a full cube.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block.properties().air; }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    /**
     * Ignores level and pos and returns the occlusion flag alone, where Minecraft also needs the
     * block's occlusion shape to fill the cube.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return block.properties().canOcclude; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return isAir() ? VoxelShape.EMPTY : VoxelShape.BLOCK; }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) { block.onRemoveState(this, level, pos, newState, moved); }
    @Override public String toString() { return block.toString(); }
}
