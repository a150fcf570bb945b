/*
 * Registers the mod's items in one deferred item register. These are spawn eggs for the regular,
 * elite, guard and fortress mobs, four plain brain-core materials, and block items for the
 * fortress blocks held in ModBlocks. Eggs take the entity holders as suppliers, so the entity
 * types are not read while this class loads.
 */
package com.fennefen.registry;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("machine_crisis");
    /**
     * material registers an item with default properties under the bare id. egg appends _spawn_egg
     * to the id, so mechanical_heavy becomes mechanical_heavy_spawn_egg. egg also fixes the first
     * colour to 0x6C7F8C, giving every egg made here the same base, and the colour argument sets
     * only the second colour.
     */
    private static DeferredItem<Item> material(String id){return ITEMS.registerSimpleItem(id);} private static DeferredItem<DeferredSpawnEggItem> egg(String id, Supplier<? extends EntityType<? extends Mob>> type, int colour){return ITEMS.register(id+"_spawn_egg",()->new DeferredSpawnEggItem(type,0x6C7F8C,colour,new Item.Properties()));}
    public static final DeferredItem<DeferredSpawnEggItem> MECHANICAL_SENTRY_SPAWN_EGG=egg("mechanical_sentry",ModEntities.MECHANICAL_SENTRY,0x35C7D5);
    public static final DeferredItem<DeferredSpawnEggItem> MECHANICAL_WITHER_SPAWN_EGG=egg("mechanical_wither",ModEntities.MECHANICAL_WITHER,0xA577ED);
    public static final DeferredItem<DeferredSpawnEggItem> MECHANICAL_WARDEN_SPAWN_EGG=egg("mechanical_warden",ModEntities.MECHANICAL_WARDEN,0x51E3EA);
    public static final DeferredItem<DeferredSpawnEggItem> MECHANICAL_REAPER_SPAWN_EGG=egg("mechanical_reaper",ModEntities.MECHANICAL_REAPER,0xA577ED);
    public static final DeferredItem<DeferredSpawnEggItem> MECHANICAL_HEAVY_SPAWN_EGG=egg("mechanical_heavy",ModEntities.MECHANICAL_HEAVY,0xFFAE56);
    public static final DeferredItem<DeferredSpawnEggItem> HEALING_DRONE_SPAWN_EGG=egg("healing_drone",ModEntities.HEALING_DRONE,0x4AD9A1); public static final DeferredItem<DeferredSpawnEggItem> IGNITION_DRONE_SPAWN_EGG=egg("ignition_drone",ModEntities.IGNITION_DRONE,0xED873C); public static final DeferredItem<DeferredSpawnEggItem> FROST_DRONE_SPAWN_EGG=egg("frost_drone",ModEntities.FROST_DRONE,0x78D9F1);
    /**
     * Built inline rather than through egg, but with the same id suffix and base colour. It is
     * therefore equivalent to egg("mechanical_dog", MECHANICAL_DOG, 0xEE4233).
     */
    public static final DeferredItem<DeferredSpawnEggItem> MECHANICAL_DOG_SPAWN_EGG=ITEMS.register("mechanical_dog_spawn_egg",()->new DeferredSpawnEggItem(ModEntities.MECHANICAL_DOG,0x6C7F8C,0xEE4233,new Item.Properties()));
    /**
     * The three elite eggs share one second colour, so they are told apart only by item name.
     */
    public static final DeferredItem<DeferredSpawnEggItem> ELITE_MECHANICAL_DOG_SPAWN_EGG=egg("elite_mechanical_dog",ModEntities.ELITE_MECHANICAL_DOG,0xBA7FEE);
    public static final DeferredItem<DeferredSpawnEggItem> ELITE_MECHANICAL_SENTRY_SPAWN_EGG=egg("elite_mechanical_sentry",ModEntities.ELITE_MECHANICAL_SENTRY,0xBA7FEE);
    public static final DeferredItem<DeferredSpawnEggItem> ELITE_MECHANICAL_HEAVY_SPAWN_EGG=egg("elite_mechanical_heavy",ModEntities.ELITE_MECHANICAL_HEAVY,0xBA7FEE);
    public static final DeferredItem<DeferredSpawnEggItem> BRAIN_COMMANDER_SPAWN_EGG=egg("brain_commander",ModEntities.BRAIN_COMMANDER,0x35C7D5);
    public static final DeferredItem<DeferredSpawnEggItem> CONSTRUCTION_DRONE_SPAWN_EGG=egg("construction_drone",ModEntities.CONSTRUCTION_DRONE,0xF5B64D);
    public static final DeferredItem<DeferredSpawnEggItem> FORTRESS_TURRET_ENTITY_SPAWN_EGG=egg("fortress_turret_entity",ModEntities.FORTRESS_TURRET_ENTITY,0x35C7D5);
    /**
     * Each block item takes its block's name and links to the matching ModBlocks holder, so using
     * the item places that block. The four brain cores are plain items with default properties and
     * no behaviour of their own here.
     */
    public static final DeferredItem<BlockItem> FORTRESS_FLOOR=ITEMS.registerSimpleBlockItem("fortress_floor",ModBlocks.FORTRESS_FLOOR); public static final DeferredItem<Item> BRAIN_CORE_1=material("brain_core_1"),BRAIN_CORE_2=material("brain_core_2"),BRAIN_CORE_3=material("brain_core_3"),BRAIN_CORE_4=material("brain_core_4"); public static final DeferredItem<BlockItem> FORTRESS_RESOURCE=ITEMS.registerSimpleBlockItem("fortress_resource",ModBlocks.FORTRESS_RESOURCE), FORTRESS_POWER=ITEMS.registerSimpleBlockItem("fortress_power",ModBlocks.FORTRESS_POWER), FORTRESS_RESEARCH=ITEMS.registerSimpleBlockItem("fortress_research",ModBlocks.FORTRESS_RESEARCH), FORTRESS_FACTORY=ITEMS.registerSimpleBlockItem("fortress_factory",ModBlocks.FORTRESS_FACTORY), FORTRESS_TURRET=ITEMS.registerSimpleBlockItem("fortress_turret",ModBlocks.FORTRESS_TURRET), FORTRESS_REPAIR=ITEMS.registerSimpleBlockItem("fortress_repair",ModBlocks.FORTRESS_REPAIR), FORTRESS_SHIELD=ITEMS.registerSimpleBlockItem("fortress_shield",ModBlocks.FORTRESS_SHIELD), FORTRESS_WALL=ITEMS.registerSimpleBlockItem("fortress_wall",ModBlocks.FORTRESS_WALL);
    /**
     * Must be called with the mod bus during construction; none of the items above can be read
     * until the item registry event fires.
     */
    public static void register(IEventBus bus) { ITEMS.register(bus); }
}
