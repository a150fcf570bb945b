// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: posted on the mod bus to register each
// type's spawn placement and rule into SpawnPlacements.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;

public class RegisterSpawnPlacementsEvent extends Event {
    public enum Operation { REPLACE, OR, AND }

    /** REPLACE sets the rule; OR and AND join it with the one already registered. */
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.SpawnPredicate<T> rule = switch (operation) {
            case REPLACE -> predicate;
            case OR -> (t, level, reason, pos, random) -> SpawnPlacements.checkSpawnRules(t, level, reason, pos, random) || predicate.test(t, level, reason, pos, random);
            case AND -> (t, level, reason, pos, random) -> SpawnPlacements.checkSpawnRules(t, level, reason, pos, random) && predicate.test(t, level, reason, pos, random);
        };
        SpawnPlacements.register(type, placement, heightmap, rule);
    }
}
