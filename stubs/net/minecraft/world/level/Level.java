// Stand-in for Minecraft's Level: a flat world (grass below y 0, air above, loaded within 512 blocks
// of the origin) with placed blocks, block entities and their tickers, entities, game time and rules.
// Every block but air is a full cube.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelReader {
    public static final int LOADED_RADIUS = 512, MIN_Y = -64, MAX_Y = 320;
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    public final boolean isClientSide;
    public final RandomSource random;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> byId = new HashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private int topY = -1;
    protected long gameTime;
    public Difficulty difficulty = Difficulty.NORMAL;

    protected Level(boolean isClientSide, long seed) { this.isClientSide = isClientSide; this.random = RandomSource.create(seed); }

    public long getGameTime() { return gameTime; }
    public GameRules getGameRules() { return gameRules; }
    public Difficulty getDifficulty() { return difficulty; }
    public DamageSources damageSources() { return damageSources; }
    public HolderLookup.Provider registryAccess() { return REGISTRIES; }
    /** Nothing is heard in the stand-in host. */
    public void playSound(@Nullable Entity entity, SoundEvent sound, float volume, float pitch) {}

    // Blocks.
    @Override public boolean hasChunkAt(BlockPos pos) { return Math.abs(pos.getX()) <= LOADED_RADIUS && Math.abs(pos.getZ()) <= LOADED_RADIUS; }
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) return placed;
        return pos.getY() < 0 && pos.getY() >= MIN_Y && hasChunkAt(pos) ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }
    /**
     * Always empty: no water or lava exists here, unlike a Minecraft level.
     */
    @Override public FluidState getFluidState(BlockPos pos) { return FluidState.EMPTY; }
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public Map<BlockPos, BlockState> placedBlocks() { return blocks; }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * Replaces the block: the old one's onRemove runs (and its block entity goes) and a new
     * EntityBlock gets its block entity and ticker.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!hasChunkAt(pos) || pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos.immutable(), state);
        if (!state.isAir()) topY = Math.max(topY, pos.getY());
        old.onRemove(this, pos, state, false);
        if (state.getBlock() instanceof EntityBlock entityBlock && getBlockEntity(pos) == null) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos.immutable(), blockEntity);
                @SuppressWarnings("unchecked")
                var ticker = (BlockEntityTicker<BlockEntity>) entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
                if (ticker != null) tickers.put(pos.immutable(), ticker);
            }
        }
        // Only bit 2 of the flags is read here; Minecraft also notifies neighbouring blocks and
        // updates their shapes under the other bits.
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        tickers.remove(pos);
        if (removed != null) removed.setRemoved();
    }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }
    /** Breaks the block to air; the stand-in drops nothing for the block itself. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        // No break sound or particles are played here, unlike Minecraft.
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
    /** Tells clients that a block changed; a server level sends the block entity's update packet. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= Math.max(topY, -1); y++) if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        return true;
    }
    /** The first air above the highest block of the column. */
    @Override public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored here, while Minecraft keeps a separate height for each
        // type, such as motion-blocking blocks or those without leaves.
        for (int y = Math.max(topY, -1); y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        }
        return new BlockPos(pos.getX(), MIN_Y, pos.getZ());
    }
    /** The boxes of the blocks that the box touches. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> result = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!getBlockState(pos).isAir()) result.add(new AABB(pos));
                }
        return result;
    }
    @Override public boolean noCollision(@Nullable Entity entity, AABB box) { return getBlockCollisions(box).stream().noneMatch(box::intersects); }
    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    /** Walks the ray block by block and returns the first non-air block's face, or a miss at the end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), delta = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.x), tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.y),
                tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.z);
        double tX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        double t = 0;
        Direction face = Direction.UP;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            // The context's block and fluid modes are not read here, whereas Minecraft picks the
            // collider, outline or visual shape and can stop at fluids.
            if (!getBlockState(pos).isAir()) return new BlockHitResult(from.add(delta.scale(t)), face, pos, t == 0);
            if (tX <= tY && tX <= tZ) { t = tX; x += stepX; tX += tDeltaX; face = stepX > 0 ? Direction.WEST : Direction.EAST; }
            else if (tY <= tZ) { t = tY; y += stepY; tY += tDeltaY; face = stepY > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tZ; z += stepZ; tZ += tDeltaZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.miss(to, face, BlockPos.containing(to));
    }

    // Entities.
    /** Posts EntityJoinLevelEvent; a cancelled join adds nothing. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || byUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        byId.put(entity.getId(), entity);
        byUuid.put(entity.getUUID(), entity);
        return true;
    }
    protected void forgetRemovedEntities() {
        entities.removeIf(e -> {
            if (!e.isRemoved()) return false;
            byId.remove(e.getId(), e);
            byUuid.remove(e.getUUID(), e);
            return true;
        });
    }
    public List<Entity> getAllEntities() { return List.copyOf(entities); }
    @Nullable public Entity getEntity(int id) { Entity e = byId.get(id); return e == null || e.isRemoved() ? null : e; }
    @Nullable public Entity getEntity(UUID id) { Entity e = byUuid.get(id); return e == null || e.isRemoved() ? null : e; }
    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return entities.stream().filter(e -> e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }
}
