/*
 * A stationary brain mob that runs a fortress economy on the server. aiStep pins it to its anchor,
 * turns its head toward its target and calls simulateSecond every 20 ticks. Each call clears
 * old-layout blocks, feeds working module counts into BrainEconomy and applies level changes. It
 * then repairs, places turrets, builds missing modules, lays blueprint blocks and produces drones
 * or defenders, in that order. Module sites are recomputed from blockPosition and economy.level,
 * while turrets, engineers and squad members are tracked in BrainTerritories under this entity's
 * UUID.
 */
package com.fennefen.entity;

import com.fennefen.blockentity.FortressModuleBlockEntity;
import com.fennefen.fortress.BrainEconomy;
import com.fennefen.fortress.BrainTerritories;
import com.fennefen.fortress.FortressBlueprint;
import com.fennefen.fortress.FortressKind;
import com.fennefen.fortress.LegacyFortressBlueprint;
import com.fennefen.registry.ModBlocks;
import com.fennefen.registry.ModEntities;
import com.epochtechnology.handler.SuperForcefieldHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class BrainCommanderEntity extends AnimatedMechanicalEntity {
    /**
     * Synced so the client can pick the model id, dimensions and animation names for the current
     * level.
     */
    private static final EntityDataAccessor<Integer> LEVEL = SynchedEntityData.defineId(BrainCommanderEntity.class, EntityDataSerializers.INT);
    /**
     * Raised by one on every server-side hit that lands; the client's hurt controller compares it
     * with hurtSequence to restart the hurt animation.
     */
    private static final EntityDataAccessor<Integer> HURT_SEQUENCE = SynchedEntityData.defineId(BrainCommanderEntity.class, EntityDataSerializers.INT);

    public final BrainEconomy economy = new BrainEconomy();
    /**
     * Captured on the first server aiStep or read from save data; the entity is snapped back to it
     * every tick.
     */
    private Vec3 anchor;
    private int productionSeconds;
    /**
     * Client-side copy of the last HURT_SEQUENCE seen. It starts at -1 so the first controller
     * pass always sees a change, since the synced value starts at 0.
     */
    private int hurtSequence = -1;
    /**
     * The three cursors carry a scan position across calls, so each call resumes where the
     * previous one stopped. reservedTier records which economy level the cached reserved set was
     * built for.
     */
    private int constructionCursor, obstructionCursor, clearanceCursor, reservedTier;
    private Set<BlockPos> reserved = Set.of();
    /**
     * True while blocks from the older layout still need removing; set from the saved layout
     * version and cleared once legacyCursor passes the end of legacyPlan.
     */
    private boolean legacyCleanup;
    private int legacyCursor;
    private int legacyPlanTier;
    /**
     * Cached union of legacy pieces for tiers 1 through legacyPlanTier; it is rebuilt when the
     * economy level changes.
     */
    private List<LegacyFortressBlueprint.Piece> legacyPlan = List.of();

    public BrainCommanderEntity(EntityType<? extends BrainCommanderEntity> type, Level level) {
        super(type, level);
        // xpReward 40 matches level 1; setBrainLevel later sets it to 40 per level.
        setNoGravity(true); setPersistenceRequired(); xpReward = 40;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero speed and full knockback resistance back up the travel and push overrides.
        // MAX_HEALTH and ARMOR here are base values that setBrainLevel replaces per level.
        return createMonsterAttributes().add(Attributes.MAX_HEALTH, 120).add(Attributes.ATTACK_DAMAGE, 0)
            .add(Attributes.MOVEMENT_SPEED, 0).add(Attributes.KNOCKBACK_RESISTANCE, 1).add(Attributes.ARMOR, 8)
            .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // LEVEL defaults to 1, the lowest value setBrainLevel allows.
        super.defineSynchedData(builder); builder.define(LEVEL, 1); builder.define(HURT_SEQUENCE, 0);
    }

    @Override protected boolean supportsPromotion() { return false; }
    public int brainLevel() {return entityData.get(LEVEL);}
    @Override protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Falls back to level 1 if dimensions are requested while entityData is still null.
        int level = entityData == null ? 1 : brainLevel();
        float height = (20 + level * 8) / 16F; // height tiers: 1.75, 2.25, 2.75, 3.25 blocks
        // Width grows with level as well. Level 1 gives (26 + 8) / 16 = 2.125 blocks wide, and
        // level 4 gives 58 / 16 = 3.625. Eyes sit at 70% of the height.
        return EntityDimensions.scalable((26 + level * 8) / 16F, height)
            .withEyeHeight(height * .7F);
    }
    @Override public String modelId() {return "brain_level_" + brainLevel();}
    @Override protected String actionName() {return "compute";}
    @Override protected String movementName() {return "idle";}
    @Override protected void registerGoals() {
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // Rechecks roughly every 10 ticks for a visible living target that passes canAttack;
        // reachability is not required.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::canAttack));
    }
    /**
     * Discards any movement input, so the brain never walks even with goals active.
     */
    @Override public void travel(Vec3 direction) {setDeltaMovement(Vec3.ZERO);}
    @Override public boolean isPushable() {return false;}
    @Override public void push(double x, double y, double z) {}
    @Override public boolean removeWhenFarAway(double distance) {return false;}

    @Override public void aiStep() {
        super.aiStep(); setDeltaMovement(Vec3.ZERO);
        if (level().isClientSide) return;
        // The first server tick fixes the anchor at the spawn position if none was loaded.
        if (anchor == null) anchor = position();
        // Position and body yaw are forced every tick, so only the head ever turns toward a
        // target.
        setPos(anchor.x, anchor.y, anchor.z); setYRot(0);
        yBodyRot = yBodyRotO = 0;
        LivingEntity target = getTarget();
        if (target != null) {
            // Drops the target once it dies or moves beyond 48 blocks (squared distance 2304).
            if (!target.isAlive() || distanceToSqr(target) > 48 * 48) setTarget(null);
            else {
                // atan2 of (-dx, dz) yields Minecraft's yaw convention. approachDegrees limits the
                // head to 6 degrees of turn per tick.
                float yaw = (float) (Math.atan2(getX() - target.getX(), target.getZ() - getZ()) * 180 / Math.PI);
                setYHeadRot(Mth.approachDegrees(getYHeadRot(), yaw, 6));
            }
        }
        // At 20 ticks per second this runs the economy once per game second, and only while alive
        // with AI enabled.
        if (isAlive() && !isNoAi() && tickCount % 20 == 0) simulateSecond();
    }

    public void setBrainLevel(int level) {
        // Keeps the health fraction across the change. At 60/120 on level 1, moving to level 2
        // gives a 240 maximum and 120 health.
        level = Math.clamp(level, 1, 4); float ratio = getHealth() / getMaxHealth();
        economy.level = level; entityData.set(LEVEL, level);
        // Max health doubles per level (120, 240, 480, 960), and armor goes 8, 10, 12, 14.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(120 * Math.pow(2, level - 1));
        getAttribute(Attributes.ARMOR).setBaseValue(6 + level * 2);
        setHealth(ratio * getMaxHealth()); xpReward = 40 * level;
        refreshDimensions();
        // Level 4 is the top clamp, so any remaining upgrade countdown is cleared.
        if (level == 4) economy.upgradeSeconds = 0;
    }

    private record Planned(BlockPos position, FortressKind kind) {}

    /**
     * The list is rebuilt on every call relative to the current block position. Its order matters:
     * building and module repair act on the first matching entry. Level L yields 2L
     * resource/research sites, power, factory, repair and 2L turrets, plus a shield from level 3.
     * Level 1 gives 7 entries and level 3 gives 16.
     */
    private List<Planned> facilities() {
        List<Planned> result = new ArrayList<>(); BlockPos base = blockPosition();
        for (int i = 0; i < economy.level; i++) {
            result.add(new Planned(base.offset(-4 - i * 3, 0, 4), FortressKind.RESOURCE));
            result.add(new Planned(base.offset(4 + i * 3, 0, 4), FortressKind.RESEARCH));
        }
        result.add(new Planned(base.offset(0, 0, 5), FortressKind.POWER));
        result.add(new Planned(base.offset(-5, 0, -4), FortressKind.FACTORY));
        result.add(new Planned(base.offset(5, 0, -4), FortressKind.REPAIR));
        // Turret slots 0-1 sit at x = -8/+8, z = -8. Slots 2-5 flank the gate of tier i / 2 + 1,
        // so slots 2-3 use tier 2 and slots 4-5 use tier 3. Slots 6-7 sit at x = -10/+10.
        for (int i = 0; i < economy.level * 2; i++) {
            if (i < 2) result.add(new Planned(base.offset(i == 0 ? -8 : 8, 0, -8), FortressKind.TURRET));
            else if (i < 6) {
                // Example: i = 2 gives tier 2, offset gateOffset - 5, with z placed at side *
                // (radius - 4) on the gate's side of that tier.
                int tier = i / 2 + 1, side = FortressBlueprint.gateSide(tier);
                result.add(new Planned(base.offset(FortressBlueprint.gateOffset(tier, side)
                    + (i % 2 == 0 ? -5 : 5), 0, side * (FortressBlueprint.radius(tier) - 4)), FortressKind.TURRET));
            } else result.add(new Planned(base.offset(i == 6 ? -10 : 10, 0, -8), FortressKind.TURRET));
        }
        if (economy.level >= 3) result.add(new Planned(base.offset(0, 0, 8), FortressKind.SHIELD));
        return result;
    }

    /**
     * Returns a module only if its chunk is loaded, it belongs to this brain's UUID and its kind
     * matches the plan; otherwise null. An unloaded site therefore counts as missing.
     */
    private FortressModuleBlockEntity module(Planned planned) {
        return level().hasChunkAt(planned.position)
            && level().getBlockEntity(planned.position) instanceof FortressModuleBlockEntity module
            && getUUID().equals(module.owner) && module.kind() == planned.kind ? module : null;
    }

    /**
     * Turrets are entities tracked by territory data, so they are counted there on the server.
     * Other kinds count owned modules with health above zero.
     */
    public int workingModules(FortressKind kind) {
        if (kind == FortressKind.TURRET && level() instanceof ServerLevel server)
            return BrainTerritories.get(server).turrets(getUUID());
        return (int) facilities().stream().filter(p -> p.kind == kind).map(this::module)
            .filter(Objects::nonNull).filter(m -> m.health > 0).count();
    }

    public boolean powered() {return workingModules(FortressKind.POWER) > 0;}

    /**
     * Level 1 needs power, a resource module and 75% wall completion. From level 2 it also needs
     * research, a factory and two turrets. From level 3 it also needs a shield.
     */
    private boolean upgradeReady() {
        if (!powered() || workingModules(FortressKind.RESOURCE) == 0) return false;
        if (economy.level >= 2 && (workingModules(FortressKind.RESEARCH) == 0
            || workingModules(FortressKind.FACTORY) == 0 || workingModules(FortressKind.TURRET) < 2)) return false;
        if (economy.level >= 3 && workingModules(FortressKind.SHIELD) == 0) return false;
        return wallCompletion() >= .75;
    }

    /**
     * Maps each blueprint material to its fortress block; used here and exposed for other callers.
     */
    public static BlockState architectureState(FortressBlueprint.Material material) {
        return switch (material) {
            case ARMOUR -> ModBlocks.FORTRESS_WALL.get().defaultBlockState();
            case CASING -> ModBlocks.FORTRESS_CASING.get().defaultBlockState();
            case LIGHT -> ModBlocks.FORTRESS_LIGHT.get().defaultBlockState();
            case FLOOR -> ModBlocks.FORTRESS_FLOOR.get().defaultBlockState();
        };
    }

    /**
     * Accepts any of the four fortress blocks, whatever material the blueprint expects at that
     * spot.
     */
    private boolean architectureAt(BlockPos position) {
        BlockState state = level().getBlockState(position);
        return state.is(ModBlocks.FORTRESS_WALL.get()) || state.is(ModBlocks.FORTRESS_CASING.get())
            || state.is(ModBlocks.FORTRESS_LIGHT.get()) || state.is(ModBlocks.FORTRESS_FLOOR.get());
    }

    /**
     * Fraction of the current level's blueprint pieces that hold any fortress block; pieces in
     * unloaded chunks count as missing. For example, 300 of 400 gives 0.75, which just meets the
     * upgrade threshold.
     */
    public double wallCompletion() {
        List<FortressBlueprint.Piece> pieces = FortressBlueprint.pieces(economy.level);
        BlockPos base = blockPosition();
        return (double) pieces.stream().filter(piece -> {
            BlockPos position = base.offset(piece.offset());
            return level().hasChunkAt(position) && architectureAt(position);
        }).count() / pieces.size();
    }

    public void simulateSecond() {
        // Does nothing unless legacy cleanup is pending.
        cleanupLegacyArchitecture();
        BrainTerritories territories = BrainTerritories.get((ServerLevel) level());
        // Replaces a lost engineer as soon as none remain; produceEngineer still checks the cost
        // and the spawn space.
        if (territories.territory(getUUID()) != null && territories.engineers(getUUID()) == 0) produceEngineer();
        // The level is captured before economy.second so a level change can be detected. readiness
        // is computed once and shared by both economy calls. Research only counts while powered.
        int previousLevel = economy.level; boolean readyToUpgrade = upgradeReady();
        economy.second(workingModules(FortressKind.RESOURCE),
            powered() ? workingModules(FortressKind.RESEARCH) : 0, readyToUpgrade);
        // Applies the new level's health, armor, size and model after the economy levels up.
        if (economy.level != previousLevel) { setBrainLevel(economy.level); beginAction(24); }
        if (economy.beginUpgrade(readyToUpgrade)) beginAction(24);
        // While an upgrade counts down, everything below is skipped. Calls land on multiples of 20
        // ticks, so the tickCount % 40 check replays the animation every second call.
        if (economy.upgradeSeconds > 0) {if (tickCount % 40 == 0) beginAction(24); return;}
        // Priority: repair, rebuild, then twenty-second factory production.
        if (powered() && workingModules(FortressKind.REPAIR) > 0) {
            // Each repair costs one resource: 2 health for the brain, then 4 for the first damaged
            // module in facilities order and 4 for one damaged owned turret. Each of the three
            // happens at most once per second.
            if (getHealth() < getMaxHealth() && economy.spend(1, true)) heal(2);
            for (Planned planned : facilities()) {
                FortressModuleBlockEntity module = module(planned);
                if (module != null && module.health < module.maxHealth() && economy.spend(1, true)) {
                    module.health = Math.min(module.maxHealth(), module.health + 4);
                    module.setChanged(); break;
                }
            }
            // Finds live turrets tagged with this brain's UUID within the fortress radius around
            // its bounding box.
            for (FortressTurretEntity turret : level().getEntitiesOfClass(FortressTurretEntity.class,
                getBoundingBox().inflate(FortressBlueprint.radius(economy.level)),
                t -> t.isAlive() && t.getPersistentData().hasUUID("BrainOwner")
                && getUUID().equals(t.getPersistentData().getUUID("BrainOwner")))) {
                if (turret.getHealth() < turret.getMaxHealth() && economy.spend(1, true)) {
                    turret.heal(4); break;
                }
            }
        }
        // A turret placed this second ends the step, so modules, blocks and production wait.
        if (ensureTurret()) return;
        // Builds at most one module per second: the first missing, buildable and affordable site
        // in facilities order.
        for (Planned planned : facilities()) {
            if (planned.kind != FortressKind.TURRET && module(planned) == null
                && safeToBuild(planned.position) && economy.resources >= planned.kind.cost
                && economy.spend(planned.kind.cost, planned.kind == FortressKind.POWER
                    || planned.kind == FortressKind.RESOURCE)) {
                level().setBlockAndUpdate(planned.position, ModBlocks.fortress(planned.kind).defaultBlockState());
                // Binding the new block entity to this brain lets module() recognise it as owned.
                if (level().getBlockEntity(planned.position) instanceof FortressModuleBlockEntity module) module.bind(this);
                beginAction(24); return;
            }
        }
        constructArchitecture();
        // The counter only advances on seconds that reach this point with power and a working
        // factory, so production happens every 20 such seconds.
        if (powered() && workingModules(FortressKind.FACTORY) > 0 && ++productionSeconds >= 20) {
            productionSeconds = 0; // two worker drones remain independent of the combat quota
            // Engineers are refilled up to two before any defender is produced.
            if (BrainTerritories.get((ServerLevel) level()).engineers(getUUID()) < 2) produceEngineer(); else produceDefender();
        }
        // Calls fall on multiples of 20 ticks, so this runs on every fifth call, about every five
        // seconds.
        if (tickCount % 100 == 0) recruitNearbyMachines();
        if (getTarget() != null) shareCombatTarget();
    }

    /**
     * Tests the unit box of the block against active forcefields.
     */
    private boolean shieldProtects(BlockPos position) {
        return SuperForcefieldHandler.intersectsActiveShield(level(), new AABB(position));
    }

    private boolean spawnProtected(Entity entity) {
        return SuperForcefieldHandler.intersectsActiveShield(level(), entity.getBoundingBox());
    }

    /**
     * Needs a loaded, unshielded, air block with no block entity or fluid, resting on a
     * solid-render block.
     */
    private boolean safeToBuild(BlockPos position) {
        return !shieldProtects(position) && level().hasChunkAt(position) && level().getBlockState(position).isAir()
            && level().getBlockEntity(position) == null && level().getFluidState(position).isEmpty()
            && level().getBlockState(position.below()).isSolidRender(level(), position.below());
    }

    /**
     * Places up to 8 blueprint blocks per call while checking at most min(512, piece count)
     * pieces. The cursor persists, so later seconds resume the scan.
     */
    private void constructArchitecture() {
        List<FortressBlueprint.Piece> pieces = FortressBlueprint.pieces(economy.level); BlockPos base = blockPosition();
        int placed = 0;
        for (int checked = 0; checked < Math.min(512, pieces.size()) && placed < 8; checked++) {
            FortressBlueprint.Piece piece = pieces.get(Math.floorMod(constructionCursor++, pieces.size()));
            BlockPos position = base.offset(piece.offset());
            // Skips unloaded, shielded or fluid positions.
            if (!level().hasChunkAt(position) || shieldProtects(position) || !level().getFluidState(position).isEmpty()) continue;
            boolean lowerPlatform = piece.offset().getY() < 0;
            // Occupied positions are only taken for below-base platform pieces when mob griefing
            // is on and the block passes canClearForConstruction; setBlockAndUpdate then
            // overwrites it.
            if (architectureAt(position) || !(level().getBlockState(position).isAir() || lowerPlatform
                && level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
                && canClearForConstruction(position))) continue;
            // A block counts as supported by a solid-render block beneath it or by fortress
            // architecture beside it horizontally.
            boolean supported = level().getBlockState(position.below()).isSolidRender(level(), position.below());
            if (!supported) for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos adjacent = position.relative(side);
                if (level().hasChunkAt(adjacent) && architectureAt(adjacent)) {supported = true; break;}
            }
            // Any entity inside the block's box blocks placement there.
            if (!supported || !level().getEntities(null, new AABB(position)).isEmpty()) continue;
            // One resource pays for the whole batch: it is charged only before the first block,
            // and failing to pay ends the call.
            if (placed == 0 && !economy.spend(1, false)) break;
            level().setBlockAndUpdate(position, architectureState(piece.material()));
            placed++;
        }
        if (placed > 0) beginAction(24);
    }

    /**
     * Reserved offsets are relative to the base and recomputed only when the economy level differs
     * from reservedTier.
     */
    private Set<BlockPos> reservedPositions() {
        if (reservedTier != economy.level) {
            reserved = FortressBlueprint.reserved(economy.level);
            reservedTier = economy.level;
        }
        return reserved;
    }

    /**
     * Allows clearing within radius + 2 horizontally and from y -1 to height + 12 relative to the
     * base. With radius 10, local x = 13 is rejected.
     */
    public boolean canClearForConstruction(BlockPos position) {
        if (shieldProtects(position)) return false;
        BlockPos local = position.subtract(blockPosition());
        int footprint = FortressBlueprint.radius(economy.level) + 2;
        if (Math.abs(local.getX()) > footprint || Math.abs(local.getZ()) > footprint
            || local.getY() < -1 || local.getY() > FortressBlueprint.height(economy.level) + 12
            || !level().hasChunkAt(position)) return false;
        BlockState state = level().getBlockState(position);
        // The block must be non-air, fluid-free, without a block entity and breakable (a negative
        // destroy speed marks unbreakable blocks). Fortress blocks on reserved spots are kept. The
        // position must be reserved or lie in the y 0 to 2 band, with no live entity inside.
        return !state.isAir() && level().getFluidState(position).isEmpty()
            && !state.hasBlockEntity() && level().getBlockEntity(position) == null
            && state.getDestroySpeed(level(), position) >= 0
            && !(architectureAt(position) && reservedPositions().contains(local))
            && (reservedPositions().contains(local) || local.getY() >= 0 && local.getY() <= 2)
            && level().getEntities((Entity) null, new AABB(position), Entity::isAlive).isEmpty();
    }

    /** Finds one position whose terrain can be cleared for construction, or null. */
    public BlockPos findConstructionObstruction() {
        // The first pass looks at up to 256 blueprint pieces at or above base height, continuing
        // from obstructionCursor.
        List<FortressBlueprint.Piece> pieces = FortressBlueprint.pieces(economy.level);
        BlockPos base = blockPosition();
        // First check blueprint pieces at or above the base level.
        for (int checked = 0; checked < 256; checked++) {
            FortressBlueprint.Piece piece = pieces.get(Math.floorMod(obstructionCursor++, pieces.size()));
            if (piece.offset().getY() < 0) continue;
            BlockPos position = base.offset(piece.offset());
            if (canClearForConstruction(position)) return position;
        }
        // Then scan the surrounding volume outside the reserved positions;
        // the cursor carries over between calls.
        int radius = FortressBlueprint.radius(economy.level) + 1;
        // The volume spans the square around the base for y 0 to 2, three layers of diameter
        // squared.
        int diameter = radius * 2 + 1, count = diameter * diameter * 3;
        for (int checked = 0; checked < 128; checked++) {
            // Decodes the cursor as x = value % d - r, z = (value / d) % d - r and y = value / d
            // squared. With r = 8 and d = 17, value 300 gives x = 3, z = -8 and y = 1.
            int value = Math.floorMod(clearanceCursor++, count);
            BlockPos offset = new BlockPos(value % diameter - radius, value / (diameter * diameter),
                (value / diameter) % diameter - radius);
            // Reserved offsets were already offered to canClearForConstruction through the
            // blueprint pass.
            if (reservedPositions().contains(offset)) continue;
            BlockPos position = base.offset(offset);
            if (canClearForConstruction(position)) return position;
        }
        return null;
    }

    public boolean produceEngineer() {
        ServerLevel server = (ServerLevel) level(); BrainTerritories data = BrainTerritories.get(server);
        // Needs a territory, fewer than two engineers and at least 20 resources.
        if (data.territory(getUUID()) == null || data.engineers(getUUID()) >= 2 || economy.resources < 20) return false;
        ConstructionDroneEntity drone = ModEntities.CONSTRUCTION_DRONE.get().create(server);
        if (drone == null) return false; boolean spawned = false;
        // Try ascending heights on both sides.
        for (int y : new int[]{2, 4, 6, 8}) {
            for (int x : new int[]{-1, 1}) {
                BlockPos position = blockPosition().offset(x * 3, y, -3);
                drone.setPos(position.getX() + .5, position.getY(), position.getZ() + .5);
                if (server.hasChunkAt(position) && !spawnProtected(drone)
                    && server.noCollision(drone)) {spawned = true; break;}
            }
            if (spawned) break;
        }
        // Resources are spent only once a spot is found; a failed addFreshEntity refunds the 20.
        if (!spawned || !economy.spend(20, true)) return false;
        // The BrainOwner tag makes recruitNearbyMachines skip this drone.
        drone.getPersistentData().putUUID("BrainOwner", getUUID()); drone.setPersistenceRequired();
        if (!server.addFreshEntity(drone)) {economy.resources += 20; return false;}
        // Registering the engineer feeds the engineers() counts checked in simulateSecond.
        data.engineer(getUUID(), drone.getUUID()); beginAction(24); return true;
    }

    public static int guardCap(int brainLevel) {
        // Guard caps by level are 0, 1, 3 and 5; any other value falls to 5.
        return switch (brainLevel) {case 1 -> 0; case 2 -> 1; case 3 -> 3; default -> 5;};
    }

    public static EntityType<? extends MechanicalHostileEntity> selectBasicDefender(RandomSource random) {
        // A 1-in-100 roll gives the elite golem; otherwise the three basic types are equally
        // likely.
        if (random.nextInt(100) == 0)
            return ModEntities.ELITE_MECHANICAL_IRON_GOLEM.get();
        return switch (random.nextInt(3)) {case 0 -> ModEntities.MECHANICAL_DOG.get();
            case 1 -> ModEntities.MECHANICAL_SENTRY.get();
            default -> ModEntities.MECHANICAL_HEAVY.get();};
    }

    public boolean produceDefender() {
        ServerLevel server = (ServerLevel) level(); BrainTerritories data = BrainTerritories.get(server);
        // A guard is wanted while guard members are below the level's cap.
        boolean guard = data.members(getUUID(), true) < guardCap(economy.level);
        // Supports take priority, up to 2 + 2 per level, while ordinary units stay
        // under 8 + 4 per level and the squad already has a member.
        boolean support = data.supports(getUUID()) < 2 + economy.level * 2
            && data.members(getUUID(), false) < 8 + economy.level * 4
            && (data.members(getUUID(), true) > 0 || data.members(getUUID(), false) > 0);
        // Supports take precedence over guards when both qualify.
        if (support) guard = false;
        // Ordinary and support units both respect the 8 + 4 × level cap; at level 2 that is 16.
        if (!guard && data.members(getUUID(), false) >= 8 + economy.level * 4) return false;
        // Guards cost 150 resources and everything else costs 15.
        int cost = guard ? 150 : 15; if (economy.resources < cost) return false;
        EntityType<? extends MechanicalHostileEntity> selected = support
            ? switch (data.supports(getUUID()) % 3) {case 0 -> ModEntities.HEALING_DRONE.get();
                case 1 -> ModEntities.IGNITION_DRONE.get(); default -> ModEntities.FROST_DRONE.get();}
            : guard ? switch (data.members(getUUID(), true) % 3) {case 0 -> ModEntities.MECHANICAL_WITHER.get();
                case 1 -> ModEntities.MECHANICAL_WARDEN.get(); default -> ModEntities.MECHANICAL_REAPER.get();}
            : selectBasicDefender(random);
        MechanicalHostileEntity created = selected.create(server); if (created == null) return false;
        if (guard) created.setMechanicalRank(MechanicalRank.GUARD);
        // Tries 24 random spots in a square of half-width radius - 4 around the base; each needs a
        // loaded chunk, no shield, solid ground and no collision.
        boolean spawned = false; int limit = FortressBlueprint.radius(economy.level) - 4;
        for (int i = 0; i < 24; i++) {
            int x = random.nextInt(limit * 2 + 1) - limit, z = random.nextInt(limit * 2 + 1) - limit;
            BlockPos position = blockPosition().offset(x, 0, z);
            // Supports and flying guards are placed 2 blocks above the ground block.
            created.setPos(position.getX() + .5, position.getY() + (support || created instanceof MechanicalGuardEntity g && g.flying() ? 2 : 0), position.getZ() + .5);
            if (server.hasChunkAt(position) && !spawnProtected(created)
                && server.getBlockState(position.below()).isSolidRender(server, position.below())
                && server.noCollision(created)) {spawned = true; break;}
        }
        // The cost is charged only after a spot is found and refunded if the entity cannot be
        // added.
        if (!spawned || !economy.spend(cost, true)) return false;
        created.getPersistentData().putUUID("BrainOwner", getUUID());
        created.setPersistenceRequired(); created.setTarget(getTarget());
        if (!server.addFreshEntity(created)) {economy.resources += cost; return false;}
        // Records the unit with its rank id, so later members() counts include it.
        data.member(getUUID(), created.getUUID(), created.getMechanicalRank().id);
        if (support) data.support(getUUID(), created.getUUID());
        beginAction(24); return true;
    }

    /**
     * Adopts unowned machines within 24 blocks, skipping brains, drones and turrets, while
     * respecting the same caps as production. At most two are adopted per call.
     */
    private void recruitNearbyMachines() {
        ServerLevel server = (ServerLevel) level(); BrainTerritories data = BrainTerritories.get(server);
        if (data.territory(getUUID()) == null) return; int recruited = 0;
        for (MechanicalHostileEntity machine : server.getEntitiesOfClass(MechanicalHostileEntity.class, getBoundingBox().inflate(24))) {
            if (machine == this || !machine.isAlive() || machine instanceof BrainCommanderEntity
                || machine instanceof ConstructionDroneEntity || machine instanceof FortressTurretEntity
                || machine.getPersistentData().hasUUID("BrainOwner")) continue;
            boolean guard = machine.getMechanicalRank() == MechanicalRank.GUARD;
            // Guards are checked against guardCap and others against 8 + 4 × level.
            if (data.members(getUUID(), guard) >= (guard ? guardCap(economy.level) : 8 + economy.level * 4)) continue;
            machine.getPersistentData().putUUID("BrainOwner", getUUID());
            machine.setPersistenceRequired(); data.member(getUUID(), machine.getUUID(), machine.getMechanicalRank().id);
            if (machine instanceof MechanicalSupportDroneEntity)
                data.support(getUUID(), machine.getUUID());
            if (getTarget() != null) machine.setTarget(getTarget());
            if (++recruited == 2) break;
        }
    }

    /**
     * Spawns a turret at the first unclaimed turret site. It requires 40 plus a fifth of the
     * level's cap but spends only 40; a cap of 500, for example, requires 140.
     */
    public boolean ensureTurret() {
        BrainTerritories data = BrainTerritories.get((ServerLevel) level());
        if (data.territory(getUUID()) == null) return false;
        for (Planned planned : facilities()) {
            // Because of short-circuiting, spawnTurret is attempted only after the site and
            // resource checks pass.
            if (planned.kind != FortressKind.TURRET || data.turret(getUUID(), planned.position) != null
                || economy.resources < 40 + BrainEconomy.CAP[economy.level] / 5
                || spawnTurret(planned, null) == null) continue;
            economy.spend(40, false); beginAction(24); return true;
        } return false;
    }

    /**
     * Creates a turret entity at a planned site, optionally inheriting a legacy turret block's
     * state, and claims the site in territory data.
     */
    private FortressTurretEntity spawnTurret(Planned planned, FortressModuleBlockEntity legacy) {
        // When the legacy block sits on the planned site, the occupied-block and collision checks
        // are skipped.
        boolean inPlace = legacy != null && legacy.getBlockPos().equals(planned.position);
        if (!inPlace && !safeToBuild(planned.position)) return null;
        ServerLevel server = (ServerLevel) level(); FortressTurretEntity turret = ModEntities.FORTRESS_TURRET_ENTITY.get().create(server);
        if (turret == null) return null; turret.bind(this, planned.position);
        // Even in place, shielded spots and spots with live entities in the turret's box are
        // refused.
        if (spawnProtected(turret) || !(inPlace || server.noCollision(turret))
            || !server.getEntities((Entity) null, turret.getBoundingBox(), Entity::isAlive).isEmpty()) return null;
        if (legacy != null) {
            // Keeps the legacy health fraction: a block at 30/60 yields a turret at half its max
            // health.
            turret.setHealth(turret.getMaxHealth() * (legacy.health / legacy.maxHealth()));
            turret.setYHeadRot(legacy.yaw); turret.setCannonPitch(legacy.pitch); turret.lastShot = legacy.lastShot;
        }
        if (!server.addFreshEntity(turret)) return null;
        BrainTerritories.get(server).claimTurret(getUUID(), planned.position, turret.getUUID());
        return turret;
    }

    /**
     * Converts an owned legacy turret block into a turret entity at the nearest unclaimed site,
     * then removes the block.
     */
    public boolean migrateLegacyTurret(FortressModuleBlockEntity legacy) {
        if (!getUUID().equals(legacy.owner) || legacy.kind() != FortressKind.TURRET
            || shieldProtects(legacy.getBlockPos())) return false;
        BrainTerritories data = BrainTerritories.get((ServerLevel) level());
        // Unclaimed turret sites are sorted by distance to the legacy block, so the nearest
        // workable one wins.
        List<Planned> sites = facilities().stream().filter(p -> p.kind == FortressKind.TURRET
            && data.turret(getUUID(), p.position) == null)
            .sorted(Comparator.comparingDouble(p -> p.position.distSqr(legacy.getBlockPos()))).toList();
        for (Planned site : sites) {
            if (spawnTurret(site, legacy) == null) continue;
            legacy.migrating = true;
            level().setBlockAndUpdate(legacy.getBlockPos(), Blocks.AIR.defaultBlockState());
            return true;
        }
        // With no usable site, the block is still removed once the brain already holds two turrets
        // per level.
        if (data.turrets(getUUID()) >= economy.level * 2) {
            legacy.migrating = true;
            level().setBlockAndUpdate(legacy.getBlockPos(), Blocks.AIR.defaultBlockState());
            return true;
        }
        return false;
    }

    /**
     * Removes legacy fortress blocks across tiers 1 through the current level, up to 32 removals
     * and 512 checks per call.
     */
    private void cleanupLegacyArchitecture() {
        if (!legacyCleanup) return;
        if (legacyPlanTier != economy.level) {
            ArrayList<LegacyFortressBlueprint.Piece> planned = new ArrayList<>();
            for (int tier = 1; tier <= economy.level; tier++) planned.addAll(LegacyFortressBlueprint.pieces(tier));
            legacyPlan = List.copyOf(planned);
            legacyPlanTier = economy.level;
        }
        int removed = 0;
        List<LegacyFortressBlueprint.Piece> pieces = legacyPlan;
        for (int checked = 0; legacyCursor < pieces.size() && removed < 32 && checked < 512; checked++) {
            LegacyFortressBlueprint.Piece piece = pieces.get(legacyCursor);
            BlockPos position = blockPosition().offset(piece.offset());
            // Returns without advancing the cursor, so the pass waits at this piece until its
            // chunk loads.
            if (!level().hasChunkAt(position)) return;
            legacyCursor++;
            // Keeps shielded blocks, positions reserved by the current blueprint, non-fortress
            // blocks and blocks with a block entity.
            if (shieldProtects(position)
                || reservedPositions().contains(piece.offset()) || !architectureAt(position)
                || level().getBlockEntity(position) != null) continue;
            // Below-base pieces on solid ground become grass; everything else becomes air.
            BlockState replacement = piece.offset().getY() < 0
                && level().getBlockState(position.below()).isSolidRender(level(), position.below())
                ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
            level().setBlockAndUpdate(position, replacement);
            removed++;
        }
        // An early return above skips this line, so the flag clears only after a full pass.
        if (legacyCursor >= pieces.size()) legacyCleanup = false;
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        // The shield works only on the server with power, a working shield module and 2 resources
        // paid.
        boolean shielded = !level().isClientSide && powered() && workingModules(FortressKind.SHIELD) > 0
            && economy.spend(2, true);
        // A paid shield halves the incoming damage.
        if (shielded) amount *= .5F;
        boolean damaged = super.hurt(source, amount);
        // If the hit did not land, the 2 resources are refunded, capped at the level's maximum.
        if (!damaged && shielded) economy.resources = Math.min(BrainEconomy.CAP[economy.level], economy.resources + 2);
        if (damaged && !level().isClientSide) {
            economy.hurt();
            entityData.set(HURT_SEQUENCE, entityData.get(HURT_SEQUENCE) + 1);
        }
        return damaged;
    }

    @Override public void die(DamageSource source) {
        super.die(source);
        // Releases this brain's territory data after death.
        if (level() instanceof ServerLevel server) BrainTerritories.get(server).retire(getUUID());
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // The brain controller plays compute once while acting and otherwise loops idle, with a
        // 2-tick transition.
        registrar.add(new AnimationController<>(this, "brain", 2, state -> state.setAndContinue(
            RawAnimation.begin().then(isActing() ? "animation." + modelId() + ".compute"
                : "animation." + modelId() + ".idle", isActing() ? Animation.LoopType.PLAY_ONCE
                : Animation.LoopType.LOOP))));
        registrar.add(new AnimationController<>(this, "hurt", 0, state -> {
            int sequence = entityData.get(HURT_SEQUENCE);
            // A changed sequence means a new hit, so the animation restarts even if the previous
            // one is still playing.
            if (sequence != hurtSequence) {
                hurtSequence = sequence;
                state.getController().forceAnimationReset();
            }
            return hurtTime > 0 ? state.setAndContinue(
                RawAnimation.begin().thenPlay("animation." + modelId() + ".hurt")) : PlayState.STOP;
        }));
    }

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Reports level, resources against the cap, evolution against the requirement, and the
        // upgrade countdown, all indexed by the synced level.
        if (!level().isClientSide) player.displayClientMessage(Component.translatable(
            "message.machine_crisis.brain_status", brainLevel(), economy.resources, BrainEconomy.CAP[brainLevel()],
            economy.evolution, BrainEconomy.NEEDED[brainLevel()], economy.upgradeSeconds), false);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Version 2 marks pending legacy cleanup and 3 marks it finished, so reloading resumes or
        // skips the cleanup.
        tag.putInt("FortressLayoutVersion", legacyCleanup ? 2 : 3);
        tag.putInt("LegacyCleanupCursor", legacyCursor);
        tag.put("BrainEconomy", economy.save()); tag.putInt("ProductionSeconds", productionSeconds);
        if (anchor != null) {tag.putDouble("AnchorX", anchor.x); tag.putDouble("AnchorY", anchor.y); tag.putDouble("AnchorZ", anchor.z);}
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        // Health is read after super restores it, because setBrainLevel rescales by ratio. The
        // following setHealth puts back the saved value, capped at the new maximum.
        super.readAdditionalSaveData(tag); float health = getHealth();
        if (tag.contains("BrainEconomy")) economy.load(tag.getCompound("BrainEconomy"));
        setBrainLevel(economy.level); setHealth(Math.min(health, getMaxHealth()));
        // Clamped below 20 so a loaded counter cannot skip past the production threshold.
        productionSeconds = Math.clamp(tag.getInt("ProductionSeconds"), 0, 19);
        // A missing key reads as 0, so saves without a layout version run the legacy cleanup.
        legacyCleanup = tag.getInt("FortressLayoutVersion") < 3;
        legacyCursor = Math.max(0, tag.getInt("LegacyCleanupCursor"));
        // Without a saved anchor, aiStep takes the current position on its first server tick.
        if (tag.contains("AnchorX")) anchor = new Vec3(tag.getDouble("AnchorX"), tag.getDouble("AnchorY"), tag.getDouble("AnchorZ"));
    }
}
