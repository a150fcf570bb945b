/*
 * A block tied to one FortressKind that keeps its working state in a FortressModuleBlockEntity.
 * The block entity is ticked on the server only. When the block is replaced by a different block,
 * the module's salvage drops before the block entity is removed.
 */
package com.fennefen.block;

import com.fennefen.blockentity.FortressModuleBlockEntity;
import com.fennefen.fortress.FortressKind;
import com.fennefen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A fortress module block of one kind. Its state lives in a FortressModuleBlockEntity.
 */
public final class FortressModuleBlock extends Block implements EntityBlock {
    /**
     * Set once by the constructor.
     */
    public final FortressKind kind;

    public FortressModuleBlock(BlockBehaviour.Properties properties, FortressKind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every placed state gets its own new block entity.
        return new FortressModuleBlockEntity(pos, state);
    }

    /** Only the server ticks modules, since FortressModuleBlockEntity.tick casts to ServerLevel. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker on the client or for any other block entity type, so the cast in the
        // lambda is only reached for the module type.
        return level.isClientSide || type != ModBlockEntities.FORTRESS_MODULE.get() ? null
                : (tickLevel, pos, tickState, module) -> FortressModuleBlockEntity.tick(tickLevel, pos, tickState, (FortressModuleBlockEntity) module);
    }

    /** A module replaced by another block drops its salvage before its block entity goes. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps the same block passes the first check as false, so only a real
        // replacement drops salvage. The drop happens before super.onRemove removes the block
        // entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FortressModuleBlockEntity module) {
            module.dropSalvage();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
