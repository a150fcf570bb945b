/*
 * Links game events to the per-level BrainTerritories record. A spawn rule keeps Brain commanders
 * away from active territories and onto open ground. Join handlers claim a commander's territory,
 * or register turrets, owned units and support drones under the owner id kept in each entity's
 * persistent data. Deaths clear the entity from every roster and retire a fallen commander, and
 * left-clicks on fortress modules deal damage. Join handlers run at lowest priority and cancel the
 * join when a claim is refused.
 */
package com.fennefen.fortress;

import com.fennefen.blockentity.FortressModuleBlockEntity;
import com.fennefen.entity.BrainCommanderEntity;
import com.fennefen.entity.ConstructionDroneEntity;
import com.fennefen.entity.FortressTurretEntity;
import com.fennefen.entity.MechanicalHostileEntity;
import com.fennefen.entity.MechanicalSupportDroneEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "machine_crisis")
public final class BrainEvents {
    public static boolean spawnRules(EntityType<BrainCommanderEntity> type, ServerLevelAccessor world,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Besides Monster's any-light spawn check and open sky, rejects any spot within 256 blocks
        // horizontally of an active territory's center.
        if (!Monster.checkAnyLightMonsterSpawnRules(type, world, reason, pos, random)
                || !world.canSeeSky(pos)
                || !BrainTerritories.get(world.getLevel()).available(pos, new UUID(0L, 0L))) return false;
        // Samples a 3 by 3 grid spaced 12 blocks apart, so across a 24 by 24 area every sample
        // must be loaded, solid underfoot and air at foot level.
        for (int x: new int[]{-12,0,12}) for (int z: new int[]{-12,0,12}) {
            BlockPos at = pos.offset(x, 0, z);
            if (!world.hasChunkAt(at) || !world.getBlockState(at.below()).isSolidRender(world, at.below())
                    || !world.getBlockState(at).isAir()) return false;
        }
        return true;
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof BrainCommanderEntity brain
                && event.getLevel() instanceof ServerLevel server
                && !BrainTerritories.get(server).claim(brain.getUUID(), brain.blockPosition())) {
            // A commander whose claim is refused, because another Brain's active territory center
            // lies within 256 blocks, never enters the level.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void turretJoin(EntityJoinLevelEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof FortressTurretEntity turret)
                || !(event.getLevel() instanceof ServerLevel server)) return;
        // A turret without a slot or owner joins unclaimed. A turret whose slot is held by another
        // turret is kept out, while the same turret rejoining keeps its slot.
        if (turret.slot != null && turret.getPersistentData().hasUUID("BrainOwner")
                && !BrainTerritories.get(server).claimTurret(
                turret.getPersistentData().getUUID("BrainOwner"), turret.slot, turret.getUUID())) {
            event.setCanceled(true);
        }
    }

    /** Records an owned unit and its rank in its Brain's territory. */
    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void memberJoin(EntityJoinLevelEvent event) {
        // Commanders, construction drones and turrets are left out of the rank roster; every other
        // owned unit is stored with its rank, and a rejoin overwrites the stored rank.
        if (event.isCanceled() || !(event.getEntity() instanceof MechanicalHostileEntity unit)
                || unit instanceof BrainCommanderEntity
                || unit instanceof ConstructionDroneEntity
                || unit instanceof FortressTurretEntity
                || !(event.getLevel() instanceof ServerLevel server)
                || !unit.getPersistentData().hasUUID("BrainOwner")) return;
        BrainTerritories.get(server).member(unit.getPersistentData().getUUID("BrainOwner"),
                unit.getUUID(), unit.getMechanicalRank().id);
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void supportJoin(EntityJoinLevelEvent event) {
        if (!event.isCanceled() && event.getEntity() instanceof MechanicalSupportDroneEntity drone
                && event.getLevel() instanceof ServerLevel server && drone.getPersistentData().hasUUID("BrainOwner")) {
            BrainTerritories.get(server).support(drone.getPersistentData().getUUID("BrainOwner"), drone.getUUID());
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;
        // Runs for every dying entity, since the id alone is enough to clear it from any
        // territory's members, engineers, support or turret slots.
        BrainTerritories.get(server).removeMember(event.getEntity().getUUID());
        if (event.getEntity() instanceof BrainCommanderEntity brain) {
            // Retiring keeps the territory record but stops it blocking other Brains nearby.
            BrainTerritories.get(server).retire(brain.getUUID());
        }
    }

    /** Damages a fortress module by the player's attack damage, at most once every 4 ticks. */
    @SubscribeEvent
    public static void hit(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof FortressModuleBlockEntity module)) return;
        Player player = event.getEntity();
        CompoundTag tag = player.getPersistentData();
        long now = event.getLevel().getGameTime();
        // The last hit tick lives in the player's persistent data; after a hit at tick 100, the
        // next one counts at tick 104 or later.
        if (tag.contains("FortressHitTick") && now - tag.getLong("FortressHitTick") < 4L) return;
        tag.putLong("FortressHitTick", now);
        module.damage((float) Math.max(1.0D, player.getAttributeValue(Attributes.ATTACK_DAMAGE)));
    }
}
