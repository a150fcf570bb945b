/*
 * Declares the mod's entity types as lazily built entries in one deferred entity-type register
 * under the machine_crisis namespace, then supplies the attribute sets and natural spawn rules
 * those types need. Setup runs in three steps. First, register(bus) attaches the register to the
 * mod bus. Next, the registry event runs each builder supplier. Only after that may the attribute
 * and spawn-placement handlers call get() on the holders. Two private helpers build families of
 * types that share one class and differ only by a kind value captured in the factory.
 */
package com.fennefen.registry;

import com.fennefen.entity.AnimatedMechanicalEntity;
import com.fennefen.entity.BrainCommanderEntity;
import com.fennefen.entity.ConstructionDroneEntity;
import com.fennefen.entity.FortressTurretEntity;
import com.fennefen.entity.GuardEnergyBeamEntity;
import com.fennefen.entity.MechanicalBoltEntity;
import com.fennefen.entity.MechanicalDogEntity;
import com.fennefen.entity.MechanicalGuardEntity;
import com.fennefen.entity.MechanicalHeavyEntity;
import com.fennefen.entity.MechanicalIronGolemEntity;
import com.fennefen.entity.MechanicalRank;
import com.fennefen.entity.MechanicalSentryEntity;
import com.fennefen.entity.MechanicalSupportDroneEntity;
import com.fennefen.entity.MechanicalWitherSkullEntity;
import com.fennefen.fortress.BrainEvents;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    /**
     * Declared before every holder field, and static fields initialise in textual order. So the
     * drone() and guard() helpers find it non-null even though their declarations appear further
     * down.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "machine_crisis");
    /**
     * The holder stays empty until the register fires, and only then does this builder supplier
     * run. sized gives hitbox width and height in blocks. clientTrackingRange and updateInterval
     * set how far away clients receive the entity and how many ticks apart its movement is sent.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSentryEntity>> MECHANICAL_SENTRY = ENTITY_TYPES.register("mechanical_sentry", () -> EntityType.Builder.of(MechanicalSentryEntity::new, MobCategory.MONSTER)
            .sized(0.65F, 1.85F).eyeHeight(1.52F).clientTrackingRange(10).updateInterval(3).build("mechanical_sentry"));
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalHeavyEntity>> MECHANICAL_HEAVY = ENTITY_TYPES.register("mechanical_heavy", () -> EntityType.Builder.of(MechanicalHeavyEntity::new, MobCategory.MONSTER)
            .sized(1.4F, 2.02F).eyeHeight(1.8F).clientTrackingRange(10).updateInterval(3).build("mechanical_heavy"));
    /**
     * Calls the drone helper before its declaration. That is legal because methods are not ordered
     * in a class, and it works because ENTITY_TYPES is already set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSupportDroneEntity>> HEALING_DRONE = drone("healing_drone", MechanicalSupportDroneEntity.Kind.HEALING);
    public static final DeferredHolder<EntityType<?>, EntityType<ConstructionDroneEntity>> CONSTRUCTION_DRONE = ENTITY_TYPES.register("construction_drone", () -> EntityType.Builder.of(ConstructionDroneEntity::new, MobCategory.MONSTER)
            .sized(0.90F, 0.75F).eyeHeight(0.50F).clientTrackingRange(10).updateInterval(3).build("construction_drone"));
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSupportDroneEntity>> IGNITION_DRONE = drone("ignition_drone", MechanicalSupportDroneEntity.Kind.IGNITION);
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSupportDroneEntity>> FROST_DRONE = drone("frost_drone", MechanicalSupportDroneEntity.Kind.FROST);
    /**
     * Builds one support-drone type per kind. The lambda captures kind, so every entity this type
     * creates starts with that kind, whether it comes from natural spawning, an egg or a command.
     * All three kinds share a 1.15 by 0.85 hitbox, a 0.65 eye height and one attribute set in
     * registerAttributes, so any per-kind difference lives inside MechanicalSupportDroneEntity.
     */
    private static DeferredHolder<EntityType<?>, EntityType<MechanicalSupportDroneEntity>> drone(String id, MechanicalSupportDroneEntity.Kind kind) { return ENTITY_TYPES.register(id, () -> EntityType.Builder.<MechanicalSupportDroneEntity>of((type,level)->new MechanicalSupportDroneEntity(type,level,kind), MobCategory.MONSTER).sized(1.15F,0.85F).eyeHeight(0.65F).clientTrackingRange(10).updateInterval(3).build(id)); }
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalBoltEntity>> MECHANICAL_BOLT = ENTITY_TYPES.register("mechanical_bolt", () -> EntityType.Builder.of(MechanicalBoltEntity::new, MobCategory.MISC)
            .sized(0.15F,0.15F).clientTrackingRange(10).updateInterval(1).build("mechanical_bolt"));
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalDogEntity>> MECHANICAL_DOG = ENTITY_TYPES.register("mechanical_dog", () -> EntityType.Builder.of(MechanicalDogEntity::new, MobCategory.MONSTER)
            .sized(0.65F,1.25F).eyeHeight(1.05F).clientTrackingRange(10).updateInterval(3).build("mechanical_dog"));
    /**
     * Elite variants reuse the base class, size and attribute builder. The only difference set
     * here is that the factory calls setMechanicalRank(ELITE) before returning the new entity. As
     * separate types they need their own attribute entry and spawn egg, and
     * registerSpawnPlacements gives them no placement.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalDogEntity>> ELITE_MECHANICAL_DOG = ENTITY_TYPES.register("elite_mechanical_dog", () -> EntityType.Builder.<MechanicalDogEntity>of((t,l) -> { var e=new MechanicalDogEntity(t,l); e.setMechanicalRank(MechanicalRank.ELITE); return e; }, MobCategory.MONSTER)
            .sized(0.65F,1.25F).eyeHeight(1.05F).clientTrackingRange(10).updateInterval(3).build("elite_mechanical_dog"));
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSentryEntity>> ELITE_MECHANICAL_SENTRY = ENTITY_TYPES.register("elite_mechanical_sentry", () -> EntityType.Builder.<MechanicalSentryEntity>of((t,l) -> { var e=new MechanicalSentryEntity(t,l); e.setMechanicalRank(MechanicalRank.ELITE); return e; }, MobCategory.MONSTER)
            .sized(0.65F,1.85F).eyeHeight(1.52F).clientTrackingRange(10).updateInterval(3).build("elite_mechanical_sentry"));
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalHeavyEntity>> ELITE_MECHANICAL_HEAVY = ENTITY_TYPES.register("elite_mechanical_heavy", () -> EntityType.Builder.<MechanicalHeavyEntity>of((t,l) -> { var e=new MechanicalHeavyEntity(t,l); e.setMechanicalRank(MechanicalRank.ELITE); return e; }, MobCategory.MONSTER)
            .sized(1.4F,2.02F).eyeHeight(1.8F).clientTrackingRange(10).updateInterval(3).build("elite_mechanical_heavy"));
    /**
     * Largest hitbox in this register, 3 wide and 3.7 tall, and tracked from a wider range of 12
     * like the guards.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BrainCommanderEntity>> BRAIN_COMMANDER=ENTITY_TYPES.register("brain_commander",()->EntityType.Builder.of(BrainCommanderEntity::new,MobCategory.MONSTER).sized(3F,3.7F).eyeHeight(2F).clientTrackingRange(12).updateInterval(3).build("brain_commander"));
    public static final DeferredHolder<EntityType<?>, EntityType<FortressTurretEntity>> FORTRESS_TURRET_ENTITY=ENTITY_TYPES.register("fortress_turret_entity",()->EntityType.Builder.of(FortressTurretEntity::new,MobCategory.MONSTER).sized(.95F,1.15F).eyeHeight(.82F).clientTrackingRange(10).updateInterval(3).build("fortress_turret_entity"));
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalGuardEntity>> MECHANICAL_WITHER=guard("mechanical_wither",MechanicalGuardEntity.Kind.WITHER,1.7F,2.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalGuardEntity>> MECHANICAL_WARDEN=guard("mechanical_warden",MechanicalGuardEntity.Kind.WARDEN,1.75F,3.65F);
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalGuardEntity>> MECHANICAL_REAPER=guard("mechanical_reaper",MechanicalGuardEntity.Kind.REAPER,.9F,4.25F);
    /**
     * Guard types share one class and differ by kind and hitbox. Eye height is 80 percent of
     * height: the warden's 3.65 gives 2.92, the reaper's 4.25 gives 3.4 and the wither's 2.9 gives
     * 2.32. Their attributes come from createAttributes(kind), so the kind passed here must match
     * the one used in registerAttributes.
     */
    private static DeferredHolder<EntityType<?>, EntityType<MechanicalGuardEntity>> guard(String id,MechanicalGuardEntity.Kind kind,float w,float h){return ENTITY_TYPES.register(id,()->EntityType.Builder.<MechanicalGuardEntity>of((type,level)->new MechanicalGuardEntity(type,level,kind),MobCategory.MONSTER).sized(w,h).eyeHeight(h*.8F).clientTrackingRange(12).updateInterval(2).build(id));}
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalWitherSkullEntity>> MECHANICAL_WITHER_SKULL=ENTITY_TYPES.register("mechanical_wither_skull",()->EntityType.Builder.of(MechanicalWitherSkullEntity::new,MobCategory.MISC).sized(.5F,.5F).clientTrackingRange(12).updateInterval(1).build("mechanical_wither_skull"));
    /**
     * noSave keeps beams out of saved chunk data, and noSummon keeps the summon command from
     * creating them, so beams exist only when game code spawns them. Tracking range 64 with an
     * update interval of 1 lets distant clients follow a thin, fast beam every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GuardEnergyBeamEntity>> GUARD_ENERGY_BEAM=ENTITY_TYPES.register("guard_energy_beam",()->EntityType.Builder.of(GuardEnergyBeamEntity::new,MobCategory.MISC).sized(.1F,.1F).clientTrackingRange(64).updateInterval(1).noSave().noSummon().build("guard_energy_beam"));
    /**
     * The golem exists only as an elite type, with no base variant, no spawn egg in ModItems and
     * no spawn placement.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalIronGolemEntity>> ELITE_MECHANICAL_IRON_GOLEM=ENTITY_TYPES.register("elite_mechanical_iron_golem",()->EntityType.Builder.of(MechanicalIronGolemEntity::new,MobCategory.MONSTER).sized(1.4F,2.7F).eyeHeight(2.3F).clientTrackingRange(10).updateInterval(3).build("elite_mechanical_iron_golem"));
    /**
     * Gives each MONSTER-category type above an attribute set; the three MISC types get none. The
     * game cannot create a living entity whose type lacks attributes, so a new mob type must be
     * added here. Elite types reuse their base builder, and the loop puts one support-drone set on
     * all three drone kinds. The method calls get(), so it may run only as the attribute event
     * handler, after registration.
     */
    public static void registerAttributes(EntityAttributeCreationEvent e){e.put(ELITE_MECHANICAL_IRON_GOLEM.get(),MechanicalIronGolemEntity.createAttributes().build());e.put(MECHANICAL_WITHER.get(),MechanicalGuardEntity.createAttributes(MechanicalGuardEntity.Kind.WITHER).build());e.put(MECHANICAL_WARDEN.get(),MechanicalGuardEntity.createAttributes(MechanicalGuardEntity.Kind.WARDEN).build());e.put(MECHANICAL_REAPER.get(),MechanicalGuardEntity.createAttributes(MechanicalGuardEntity.Kind.REAPER).build());e.put(BRAIN_COMMANDER.get(),BrainCommanderEntity.createAttributes().build());e.put(FORTRESS_TURRET_ENTITY.get(),FortressTurretEntity.createAttributes().build());e.put(CONSTRUCTION_DRONE.get(),ConstructionDroneEntity.createAttributes().build());e.put(MECHANICAL_DOG.get(),MechanicalDogEntity.createAttributes().build());e.put(ELITE_MECHANICAL_DOG.get(),MechanicalDogEntity.createAttributes().build());e.put(MECHANICAL_SENTRY.get(),MechanicalSentryEntity.createAttributes().build());e.put(ELITE_MECHANICAL_SENTRY.get(),MechanicalSentryEntity.createAttributes().build());e.put(MECHANICAL_HEAVY.get(),MechanicalHeavyEntity.createAttributes().build());e.put(ELITE_MECHANICAL_HEAVY.get(),MechanicalHeavyEntity.createAttributes().build());for(var s:List.of(HEALING_DRONE,IGNITION_DRONE,FROST_DRONE))e.put(s.get(),MechanicalSupportDroneEntity.createAttributes().build());}
    /**
     * Sets natural-spawn rules for seven types, all on the ground against the
     * motion-blocking-without-leaves heightmap. The brain commander uses BrainEvents.spawnRules.
     * The dog, sentry, heavy and three support drones use the vanilla monster check that ignores
     * light level. REPLACE discards any predicate already registered for those types.
     */
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event){event.register(BRAIN_COMMANDER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BrainEvents::spawnRules,RegisterSpawnPlacementsEvent.Operation.REPLACE);event.register(MECHANICAL_DOG.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkAnyLightMonsterSpawnRules,RegisterSpawnPlacementsEvent.Operation.REPLACE);for(EntityType<? extends AnimatedMechanicalEntity> t:List.of(MECHANICAL_SENTRY.get(),MECHANICAL_HEAVY.get(),HEALING_DRONE.get(),IGNITION_DRONE.get(),FROST_DRONE.get()))event.register(t,SpawnPlacementTypes.ON_GROUND,Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,Monster::checkAnyLightMonsterSpawnRules,RegisterSpawnPlacementsEvent.Operation.REPLACE);}
    /**
     * Must run during mod construction, before the entity-type registry event, or every holder
     * above stays unbound and get() fails.
     */
    public static void register(IEventBus bus) { ENTITY_TYPES.register(bus); }
}
