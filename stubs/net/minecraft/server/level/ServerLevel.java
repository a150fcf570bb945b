// Stand-in for Minecraft's ServerLevel: the server's flat world of one biome. Each tick runs queued
// tasks, ticks entities and block entity tickers, once a second spawns monsters from the biome's list by
// weight near players (spawn placements and rules decide), then advances game time.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final Holder<Biome> biome;
    private final DimensionDataStorage dataStorage;
    /** The last update packet sent for each block entity position. */
    public final Map<BlockPos, ClientboundBlockEntityDataPacket> sentUpdates = new HashMap<>();

    public ServerLevel(MinecraftServer server, Holder<Biome> biome, long seed, Map<String, CompoundTag> savedData) {
        super(false, seed);
        this.server = server; this.biome = biome;
        this.dataStorage = new DimensionDataStorage(savedData, registryAccess());
    }
    @Override public ServerLevel getLevel() { return this; }
    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /**
     * Gives only the world's difficulty; in Minecraft the regional difficulty also rises with
     * world time, time spent in the chunk and moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(getDifficulty()); }

    /**
     * Only stores the block entity's update packet in sentUpdates; Minecraft marks the block
     * changed for the chunk's watching players and refreshes mob paths.
     */
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        if (packet != null) sentUpdates.put(pos, packet);
    }

    public void tick() {
        server.tick();
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
        forgetRemovedEntities();
        for (var ticker : Map.copyOf(tickers).entrySet()) {
            BlockEntity blockEntity = getBlockEntity(ticker.getKey());
            if (blockEntity != null && !blockEntity.isRemoved()) ticker.getValue().tick(this, ticker.getKey(), blockEntity.getBlockState(), blockEntity);
        }
        // Spawning is tried once every 20 ticks, where Minecraft tries hostile spawning each tick.
        if (getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING) && getDifficulty() != Difficulty.PEACEFUL && gameTime % 20 == 0) spawnMonsters();
        gameTime++;
    }

    /**
     * One try, while fewer monsters than the category's cap exist: a column 24 to 48 blocks
     * from a player, a biome entry picked by weight, and a group of its size around that spot.
     */
    private void spawnMonsters() {
        List<Player> players = getEntitiesOfClass(Player.class, new AABB(-LOADED_RADIUS, MIN_Y, -LOADED_RADIUS, LOADED_RADIUS, MAX_Y, LOADED_RADIUS), Entity::isAlive);
        List<MobSpawnSettings.SpawnerData> entries = biome.value().getMobSettings().getMobs(MobCategory.MONSTER);
        long monsters = entities.stream().filter(e -> e.isAlive() && e.getType().getCategory() == MobCategory.MONSTER).count();
        // The cap is checked against every live monster in the world, not scaled by the chunks in
        // players' range as Minecraft does.
        if (players.isEmpty() || entries.isEmpty() || monsters >= MobCategory.MONSTER.getMaxInstancesPerChunk()) return;
        Player player = players.get(random.nextInt(players.size()));
        double angle = random.nextDouble() * Math.PI * 2, distance = 24 + random.nextDouble() * 24;
        BlockPos center = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(player.getX() + Math.cos(angle) * distance, 0, player.getZ() + Math.sin(angle) * distance));
        int pick = random.nextInt(entries.stream().mapToInt(e -> e.getWeight().asInt()).sum());
        MobSpawnSettings.SpawnerData entry = entries.get(0);
        for (MobSpawnSettings.SpawnerData e : entries) if ((pick -= e.getWeight().asInt()) < 0) { entry = e; break; }
        int group = entry.minCount + random.nextInt(entry.maxCount - entry.minCount + 1);
        for (int i = 0; i < group; i++) {
            BlockPos pos = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3));
            if (!hasChunkAt(pos) || !SpawnPlacements.getPlacementType(entry.type).isSpawnPositionOk(this, pos, entry.type)
                    || !SpawnPlacements.checkSpawnRules(entry.type, this, MobSpawnType.NATURAL, pos, random)) continue;
            Entity created = entry.type.create(this);
            if (created == null) continue;
            created.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            if (created instanceof Mob mob) mob.finalizeSpawn(this, getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            addFreshEntity(created);
        }
    }
}
