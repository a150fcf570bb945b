/*
 * Handles entities joining a server level. It looks for a mechanical dog, sentry or heavy that is
 * ranked ELITE but is not a dedicated elite. For such a unit, it cancels the join, saves the
 * unit's data, and queues a server task that spawns the matching elite type loaded from that data
 * with the same target. Any other entity joins unchanged.
 */
package com.fennefen.entity;

import com.fennefen.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class MechanicalEliteMigration {
    // Replaces elite-ranked units of a regular type with the dedicated elite entity type on the next server tick
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof MechanicalHostileEntity unit) || unit.isDedicatedElite() ||
                unit.getMechanicalRank() != MechanicalRank.ELITE) return;

        EntityType<? extends MechanicalHostileEntity> type = unit.getType() == ModEntities.MECHANICAL_DOG.get() ? ModEntities.ELITE_MECHANICAL_DOG.get()
                : unit.getType() == ModEntities.MECHANICAL_SENTRY.get() ? ModEntities.ELITE_MECHANICAL_SENTRY.get()
                : unit.getType() == ModEntities.MECHANICAL_HEAVY.get() ? ModEntities.ELITE_MECHANICAL_HEAVY.get() : null;
        if (type == null) return;

        // The state is saved before the join is cancelled so the replacement can be loaded from
        // it.
        CompoundTag tag = new CompoundTag();
        unit.saveWithoutId(tag);
        event.setCanceled(true);
        // The spawn is queued as a server task instead of happening inside the join event.
        level.getServer().tell(new TickTask(level.getServer().getTickCount(), () -> {
            MechanicalHostileEntity replacement = type.create(level);
            // If create returns null, the task ends and nothing is spawned in place of the
            // cancelled unit.
            if (replacement == null) return;
            replacement.load(tag);
            // The target is copied over from the cancelled unit explicitly.
            replacement.setTarget(unit.getTarget());
            level.addFreshEntity(replacement);
        }));
    }
}
