// Stand-in for Minecraft's LevelReader: a block world that can be asked about loading, sky and room.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    boolean hasChunkAt(BlockPos pos);
    boolean canSeeSky(BlockPos pos);
    BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos);
    boolean noCollision(@Nullable Entity entity, AABB box);
}
