// Stand-in for Epoch Technology's SuperForcefieldHandler: the shields raised in each level, and the
// spawn check that offers an entity joining inside one to ForcefieldSpawnCheckEvent listeners.
package com.epochtechnology.handler;

import com.epochtechnology.api.ForcefieldSpawnCheckEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class SuperForcefieldHandler {
    private static final Map<Level, List<AABB>> SHIELDS = new WeakHashMap<>();

    /** Raises an active shield over the box. */
    public static void raiseShield(Level level, AABB area) { SHIELDS.computeIfAbsent(level, l -> new ArrayList<>()).add(area); }
    public static boolean intersectsActiveShield(Level level, AABB box) {
        return SHIELDS.getOrDefault(level, List.of()).stream().anyMatch(box::intersects);
    }
    /** Cancels the join of an entity inside a shield that a listener rejects. */
    public static void onJoin(EntityJoinLevelEvent event) {
        if (intersectsActiveShield(event.getLevel(), event.getEntity().getBoundingBox())
                && NeoForge.EVENT_BUS.post(new ForcefieldSpawnCheckEvent(event.getEntity())).isRejected()) {
            event.setCanceled(true);
        }
    }
    private SuperForcefieldHandler() {}
}
