package com.fennefen.entity;

import com.fennefen.example.ExampleHost;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

/** What the combat tests share: a zombie placed as the host places entities, and ticking until something happens. */
final class Fight {
    static Zombie zombie(ExampleHost h, double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(h.level);
        zombie.moveTo(x, 0, z, 0, 0);
        h.level.addFreshEntity(zombie);
        return zombie;
    }

    /** Lets the entity take a long fight: the given health and, when steady, no knockback. */
    static void endure(LivingEntity e, double health, boolean steady) {
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        e.setHealth((float) health);
        if (steady) e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
    }

    /** Ticks until the condition holds and returns how many ticks that took. */
    static int until(ExampleHost h, int max, BooleanSupplier condition) {
        for (int i = 1; i <= max; i++) {
            h.run("tick 1");
            if (condition.getAsBoolean()) return i;
        }
        throw new AssertionError("not reached in " + max + " ticks");
    }

    /** Saves the entity, lets the world forget it for a tick, then loads it as a new one, as a chunk reload would. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T reload(ExampleHost h, T entity) {
        CompoundTag tag = entity.saveWithoutId(new CompoundTag());
        entity.discard();
        h.run("tick 1");
        T loaded = (T) entity.getType().create(h.level);
        loaded.load(tag);
        h.level.addFreshEntity(loaded);
        return loaded;
    }

    static <T extends Entity> List<T> all(ExampleHost h, Class<T> type) {
        return h.level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private Fight() {}
}
