// Stand-in for Minecraft's BlockBehaviour: a block's properties, and what happens when it is replaced.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** Called when the block at pos is replaced: a block entity goes with its block. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public static class Properties {
        float destroyTime;
        boolean canOcclude = true, air;

        public static Properties of() { return new Properties(); }
        /** Explosions, maps, sounds and light are not simulated, so only the destroy time is kept. */
        public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; return this; }
        public Properties mapColor(MapColor color) { return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }
        /** The block does not hide its neighbours' faces, and so is not a solid render. */
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties air() { air = true; canOcclude = false; return this; }
    }
}
