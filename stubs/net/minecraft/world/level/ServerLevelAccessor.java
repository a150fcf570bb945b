// Stand-in for Minecraft's ServerLevelAccessor: a server-side world, as spawn rules see it.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;

public interface ServerLevelAccessor extends LevelReader {
    ServerLevel getLevel();
    Difficulty getDifficulty();
}
