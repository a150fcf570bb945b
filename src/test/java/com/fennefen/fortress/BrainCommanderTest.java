/*
 * Exercises the brain commander together with its BrainEconomy, the BrainTerritories level data,
 * owned fortress module block entities, blueprints and saves. Most tests spawn a brain in a fresh
 * host, advance time with host.run("tick 20"), where twenty ticks make one economy second, and
 * read back modules, turrets and members through BrainTerritories. Helpers check a module's block,
 * owner and tier, count the placed architecture blocks, and refill the economy to its level cap
 * before every second so that spending never stalls. One test drives BrainEconomy directly, with
 * no world.
 */
package com.fennefen.fortress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.blockentity.FortressModuleBlockEntity;
import com.fennefen.entity.BrainCommanderEntity;
import com.fennefen.entity.ConstructionDroneEntity;
import com.fennefen.entity.FortressTurretEntity;
import com.fennefen.entity.MechanicalHostileEntity;
import com.fennefen.entity.MechanicalRank;
import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModBlocks;
import com.fennefen.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The brain commander's economy, fortress, production, shield, status and saves. */
class BrainCommanderTest {
    /**
     * Fails with the position and actual state when the block differs. The block entity there must
     * be a FortressModuleBlockEntity owned by this brain, with a tier equal to the brain's current
     * level.
     */
    private static FortressModuleBlockEntity owned(ExampleHost host, BrainCommanderEntity brain, BlockPos pos, Block block) {
        assertTrue(host.level.getBlockState(pos).is(block), pos + " " + host.level.getBlockState(pos));
        FortressModuleBlockEntity module = (FortressModuleBlockEntity) host.level.getBlockEntity(pos);
        assertEquals(brain.getUUID(), module.owner);
        assertEquals(brain.brainLevel(), module.tier);
        return module;
    }

    /**
     * Only floor, wall, casing and light blocks among the level's placed blocks are counted, so
     * module blocks such as resource or power do not change the total.
     */
    private static long architecture(ExampleHost host) {
        return host.level.placedBlocks().values().stream().filter(s -> s.is(ModBlocks.FORTRESS_FLOOR.get())
                || s.is(ModBlocks.FORTRESS_WALL.get()) || s.is(ModBlocks.FORTRESS_CASING.get()) || s.is(ModBlocks.FORTRESS_LIGHT.get())).count();
    }

    /** Keeps the brain at its level's cap for the given seconds. */
    private static void rich(ExampleHost host, BrainCommanderEntity brain, int seconds) {
        // Resources are reset to CAP for the current level before each 20-tick second, so any
        // spending inside that second starts from a full store. The level is read every iteration,
        // so a level-up during the loop raises the refill.
        for (int i = 0; i < seconds; i++) { brain.economy.resources = BrainEconomy.CAP[brain.economy.level]; host.run("tick 20"); }
    }

    @Test
    void brainFromItsEggBuildsProducesAndReportsItsStatus() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        // 2400 ticks are two minutes of economy seconds.
        host.run("tick 2400");
        BlockPos base = brain.blockPosition();
        owned(host, brain, base.offset(-4, 0, 4), ModBlocks.FORTRESS_RESOURCE.get());
        owned(host, brain, base.offset(0, 0, 5), ModBlocks.FORTRESS_POWER.get());
        // The search box is the brain's bounding box grown by 32 blocks on every side.
        assertEquals(1, host.level.getEntitiesOfClass(ConstructionDroneEntity.class, brain.getBoundingBox().inflate(32)).size());
        assertEquals(1, BrainTerritories.get(host.level).engineers(brain.getUUID()));
        assertTrue(architecture(host) > 0);
        assertEquals(2, brain.economy.evolution);
        // The status line uses the level-1 cap of 300 and an evolution goal of 30, and is the
        // first line of the interact output.
        assertEquals("Brain level 1: resources " + brain.economy.resources + "/300, evolution 2/30, upgrade 0s",
                host.run("interact " + brain.getId()).lines().findFirst().orElseThrow());
    }

    @Test
    void economyEarnsWithModulesUpToItsLevelStopsAtTheCapAndEvolvesOnceAMinute() {
        BrainEconomy economy = new BrainEconomy();
        economy.resources = 0;
        // After 59 seconds evolution is still 0. The sixtieth call gives resources 25 and
        // evolution 2, so evolution moves only on each full minute.
        for (int i = 0; i < 59; i++) economy.second(3, 3, false);
        assertEquals(0, economy.evolution);
        economy.second(3, 3, false);
        assertEquals(25, economy.resources);
        assertEquals(2, economy.evolution);
        // Starting at 299, sixty seconds of earning end at exactly 300, the level-1 cap, and the
        // total never passes it.
        economy.resources = 299;
        for (int i = 0; i < 60; i++) economy.second(1, 0, false);
        assertEquals(300, economy.resources);
    }

    @Test
    void upgradeIsPaidWaitsForQuietAndRaisesTheBrain() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        BlockPos base = brain.blockPosition();
        // Every level-1 blueprint piece is placed by hand, so the fortress is already complete
        // before the economy runs.
        for (FortressBlueprint.Piece piece : FortressBlueprint.pieces(1))
            host.level.setBlockAndUpdate(base.offset(piece.offset()), BrainCommanderEntity.architectureState(piece.material()));
        // With evolution below its goal, twelve full seconds still start no upgrade.
        rich(host, brain, 12);
        assertEquals(0, brain.economy.upgradeSeconds);
        // Evolution 30 with 250 resources starts the upgrade within one second. Paying 200 leaves
        // 50, within a tolerance of 1.
        brain.economy.evolution = 30;
        brain.economy.resources = 250;
        host.run("tick 20");
        assertEquals(1, brain.economy.upgradeSeconds);
        assertEquals(50, brain.economy.resources, 1);
        // A 20-damage hit lands during the upgrade, and the health ratio after it is kept for the
        // level-up check.
        host.player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(20);
        host.run("attack " + brain.getId());
        float ratio = brain.getHealth() / brain.getMaxHealth();
        // Ten seconds after the hit, the counter reads 2 rather than 11, so it does not advance
        // during most of the time that follows the hit.
        host.run("tick 200");
        assertEquals(2, brain.economy.upgradeSeconds);
        // 58 more seconds still leave level 1, and the next second completes the upgrade, which
        // resets the counter to 0. The new level sets size, 240 max health, the kept ratio times
        // 240 plus 2, armour 10 and an experience reward of 80.
        host.run("tick 1160");
        assertEquals(1, brain.brainLevel());
        host.run("tick 20");
        assertEquals(2, brain.brainLevel());
        assertEquals(0, brain.economy.upgradeSeconds);
        assertEquals(2.625F, brain.getBbWidth());
        assertEquals(2.25F, brain.getBbHeight());
        assertEquals(240, brain.getMaxHealth());
        assertEquals(ratio * 240 + 2, brain.getHealth(), 1e-3);
        assertEquals(10, brain.getAttributeValue(Attributes.ARMOR));
        assertEquals(80, brain.getExperienceReward());
    }

    @Test
    void facilitiesAreOwnedModulesTurretsTakeTheirSlotsAndEightBlocksCostOneResource() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        BlockPos base = brain.blockPosition();
        // Ten seconds at the cap build the research, factory and repair modules at fixed offsets
        // from the base.
        rich(host, brain, 10);
        owned(host, brain, base.offset(4, 0, 4), ModBlocks.FORTRESS_RESEARCH.get());
        owned(host, brain, base.offset(-5, 0, -4), ModBlocks.FORTRESS_FACTORY.get());
        owned(host, brain, base.offset(5, 0, -4), ModBlocks.FORTRESS_REPAIR.get());
        BrainTerritories data = BrainTerritories.get(host.level);
        assertEquals(2, data.turrets(brain.getUUID()));
        // The two turret slots sit eight blocks out on each side, to the north, and each turret
        // stands at the bottom centre of its slot.
        for (BlockPos slot : List.of(base.offset(-8, 0, -8), base.offset(8, 0, -8))) {
            FortressTurretEntity turret = (FortressTurretEntity) host.level.getEntity(data.turret(brain.getUUID(), slot));
            assertEquals(slot, turret.slot);
            assertEquals(Vec3.atBottomCenterOf(slot), turret.position());
        }
        long blocks = architecture(host);
        // From 300 resources, one second adds exactly 8 architecture blocks and costs 1, leaving
        // 299.
        brain.economy.resources = 300;
        host.run("tick 20");
        assertEquals(blocks + 8, architecture(host));
        assertEquals(299, brain.economy.resources);
        // At 59 resources the same second places nothing.
        brain.economy.resources = 59;
        host.run("tick 20");
        assertEquals(blocks + 8, architecture(host));
    }

    @Test
    void factoryMakesTwoEngineersThenAGuardThenSupportsAndDefendersWithinCaps() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        UUID id = brain.getUUID();
        BrainTerritories data = BrainTerritories.get(host.level);
        // In the first second the brain makes one engineer and is left with 50 resources.
        host.run("tick 20");
        assertEquals(1, data.engineers(id));
        assertEquals(50, brain.economy.resources);
        brain.setBrainLevel(2);
        // At level 2 the engineer count stops at 2 and produceEngineer returns false, while no
        // other members exist yet.
        rich(host, brain, 40);
        assertEquals(2, data.engineers(id));
        assertFalse(brain.produceEngineer());
        assertEquals(0, data.members(id, false) + data.members(id, true));
        brain.economy.resources = 800;
        List<MechanicalHostileEntity> made = new ArrayList<>();
        while (brain.produceDefender()) made.add((MechanicalHostileEntity) host.level.getAllEntities().getLast());
        // The order is a wither of GUARD rank, then healing, ignition and frost drones.
        assertEquals(List.of("machine_crisis:mechanical_wither", "machine_crisis:healing_drone", "machine_crisis:ignition_drone",
                "machine_crisis:frost_drone"), made.subList(0, 4).stream().map(m -> m.getType().toString()).toList());
        assertEquals(MechanicalRank.GUARD, made.get(0).getMechanicalRank());
        // 17 machines are made: 1 guard and 16 other members, 6 of them counted as supports. The
        // expression 800 - 150 - 16 * 15 charges 150 for the guard and 15 for each of the others,
        // leaving 410.
        assertEquals(17, made.size());
        assertEquals(1, data.members(id, true));
        assertEquals(6, data.supports(id));
        assertEquals(16, data.members(id, false));
        assertEquals(800 - 150 - 16 * 15, brain.economy.resources);
    }

    @Test
    void recruitsTwoUnownedMachinesEveryFiveSecondsAndNoGuardOverTheCap() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        List<MechanicalHostileEntity> dogs = List.of(TestHost.spawn(host, "mechanical_dog", 4, 14),
                TestHost.spawn(host, "mechanical_dog", -4, 14), TestHost.spawn(host, "mechanical_dog", 0, 18));
        MechanicalHostileEntity wither = TestHost.spawn(host, "mechanical_wither", 0, 20);
        // After 100 ticks (five seconds), exactly two of the three dogs carry a BrainOwner UUID in
        // their persistent data and count as members.
        host.run("tick 100");
        assertEquals(2, dogs.stream().filter(d -> d.getPersistentData().hasUUID("BrainOwner")).count());
        assertEquals(2, BrainTerritories.get(host.level).members(brain.getUUID(), false));
        // The next five seconds recruit the third dog, but the wither stays unowned and the guard
        // count stays 0.
        host.run("tick 100");
        dogs.forEach(d -> assertEquals(brain.getUUID(), d.getPersistentData().getUUID("BrainOwner")));
        assertFalse(wither.getPersistentData().hasUUID("BrainOwner"));
        assertEquals(0, BrainTerritories.get(host.level).members(brain.getUUID(), true));
    }

    @Test
    void repairHealsTheBrainOneModuleAndOneTurretASecondForOneResourceEach() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        BlockPos base = brain.blockPosition();
        rich(host, brain, 10);
        host.player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(20);
        host.run("attack " + brain.getId());
        float health = brain.getHealth();
        List<FortressModuleBlockEntity> modules = List.of(owned(host, brain, base.offset(4, 0, 4), ModBlocks.FORTRESS_RESEARCH.get()),
                owned(host, brain, base.offset(-5, 0, -4), ModBlocks.FORTRESS_FACTORY.get()));
        // Each module is damaged by 10, and each turret near the brain is set to 40 health.
        // Exactly two turrets are expected, since get(0) and get(1) are read.
        modules.forEach(m -> m.damage(10));
        List<FortressTurretEntity> turrets = host.level.getEntitiesOfClass(FortressTurretEntity.class, brain.getBoundingBox().inflate(16));
        turrets.forEach(t -> t.setHealth(40));
        brain.economy.resources = 300;
        // One second with repair heals the brain by 2 and raises the module total to 144 and the
        // turret total from 80 to 84. Resources drop by 300 - 3 - 1: the three repairs plus one
        // more resource spent in the same second.
        host.run("tick 20");
        assertEquals(health + 2, brain.getHealth(), 1e-4);
        assertEquals(144, modules.get(0).health + modules.get(1).health);
        assertEquals(84, turrets.get(0).getHealth() + turrets.get(1).getHealth());
        assertEquals(300 - 3 - 1, brain.economy.resources);
    }

    @Test
    void shieldHalvesHitsForTwoRefundsARejectedHitAndDeathRetiresTheTerritory() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        // At level 3 a 40-damage hit is taken before any shield module exists, and that damage is
        // the unshielded baseline.
        brain.setBrainLevel(3);
        host.player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(40);
        host.run("attack " + brain.getId());
        float unshielded = brain.getMaxHealth() - brain.getHealth();
        rich(host, brain, 20);
        assertEquals(1, brain.workingModules(FortressKind.SHIELD));
        float health = brain.getHealth();
        int resources = brain.economy.resources;
        // With one working shield, the same hit removes half the baseline and costs 2 resources.
        host.run("attack " + brain.getId());
        assertEquals(unshielded / 2, health - brain.getHealth(), 1e-3);
        assertEquals(resources - 2, brain.economy.resources);
        // A spawn-egg use 50 blocks away fails while this brain's territory is active.
        assertTrue(host.run("use brain_commander_spawn_egg 0 -1 60").startsWith("FAIL"));
        host.player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1e6);
        // A 1e6-damage hit kills the brain, which marks its territory inactive. The attack that
        // follows leaves the total spent at 4 since the recorded value, and afterwards a new egg
        // can be placed.
        host.run("attack " + brain.getId());
        assertFalse(BrainTerritories.get(host.level).territory(brain.getUUID()).active);
        host.run("attack " + brain.getId());
        assertEquals(resources - 4, brain.economy.resources);
        assertTrue(host.run("use brain_commander_spawn_egg 0 -1 60").startsWith("CONSUME"));
    }

    @Test
    void legacyTurretBlocksBecomeTurretsInFreeSlotsThenGoWithoutSalvage() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        BlockPos base = brain.blockPosition();
        host.run("tick 20");
        // Three legacy turret blocks are placed six blocks north at x offsets -2, 0 and 2, bound
        // to the brain and damaged. Within five ticks each has become air.
        for (int x = -2; x <= 2; x += 2) {
            BlockPos pos = base.offset(x, 0, -6);
            host.run("use fortress_turret " + pos.getX() + " -1 " + pos.getZ());
            FortressModuleBlockEntity legacy = (FortressModuleBlockEntity) host.level.getBlockEntity(pos);
            legacy.bind(brain);
            legacy.damage(20);
            host.run("tick 5");
            assertTrue(host.level.getBlockState(pos).isAir());
        }
        BrainTerritories data = BrainTerritories.get(host.level);
        // Only two turrets exist even though three legacy blocks were converted, because there are
        // two slots, and each turret has 60 health.
        assertEquals(2, data.turrets(brain.getUUID()));
        for (BlockPos slot : List.of(base.offset(-8, 0, -8), base.offset(8, 0, -8)))
            assertEquals(60, ((FortressTurretEntity) host.level.getEntity(data.turret(brain.getUUID(), slot))).getHealth());
        // Removing the legacy blocks leaves no item entities within 32 blocks.
        assertTrue(host.level.getEntitiesOfClass(ItemEntity.class, brain.getBoundingBox().inflate(32)).isEmpty());
    }

    @Test
    void saveAndLoadKeepTheBrainAndAnOldLayoutIsCleanedUpInSteps() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 10);
        rich(host, brain, 12);
        brain.setBrainLevel(2);
        brain.economy.evolution = 9;
        host.run("tick 20");
        host.run("attack " + brain.getId());
        // The current layout version 3 and a positive production counter are written to the tag.
        CompoundTag tag = brain.saveWithoutId(new CompoundTag());
        assertEquals(3, tag.getInt("FortressLayoutVersion"));
        assertTrue(tag.getInt("ProductionSeconds") > 0);
        host.level.getDataStorage().save();
        host.openWorld();
        BlockPos base = brain.blockPosition();
        // reserved(2) holds offsets, so membership is tested with the piece offset, not the world
        // position.
        Set<BlockPos> layout = FortressBlueprint.reserved(2);
        List<BlockPos> old = new ArrayList<>(), shared = new ArrayList<>();
        // Legacy tier-1 and tier-2 pieces are written as walls and split into those overlapping
        // the current tier-2 layout (`shared`) and those to be removed (`old`).
        for (int tier = 1; tier <= 2; tier++) for (LegacyFortressBlueprint.Piece piece : LegacyFortressBlueprint.pieces(tier)) {
            BlockPos pos = base.offset(piece.offset());
            host.level.setBlockAndUpdate(pos, ModBlocks.FORTRESS_WALL.get().defaultBlockState());
            (layout.contains(piece.offset()) ? shared : old).add(pos);
        }
        // Without FortressLayoutVersion, the loaded brain treats its fortress as the older layout.
        tag.remove("FortressLayoutVersion");
        BrainCommanderEntity loaded = ModEntities.BRAIN_COMMANDER.get().create(host.level);
        loaded.load(tag);
        assertTrue(host.level.addFreshEntity(loaded));
        // The economy, level, max health and reduced health all round-trip through the tag.
        assertEquals(brain.economy.save().toString(), loaded.economy.save().toString());
        assertEquals(2, loaded.brainLevel());
        assertEquals(240, loaded.getMaxHealth());
        assertTrue(brain.getHealth() < 240);
        assertEquals(brain.getHealth(), loaded.getHealth());
        CompoundTag again = loaded.saveWithoutId(new CompoundTag());
        // Re-saving keeps the production counter and anchor keys but reports version 2 while the
        // cleanup is pending.
        for (String key : List.of("ProductionSeconds", "AnchorX", "AnchorY", "AnchorZ"))
            assertEquals(tag.get(key).toString(), again.get(key).toString(), key);
        assertEquals(2, again.getInt("FortressLayoutVersion"));
        long left = old.size(), fullSteps = 0;
        // Over 60 seconds no second removes more than 32 old walls, and at least one second
        // removes exactly 32. By the end every old wall is gone, the shared ones remain, and the
        // version reads 3.
        for (int second = 0; second < 60; second++) {
            host.run("tick 20");
            long now = old.stream().filter(p -> host.level.getBlockState(p).is(ModBlocks.FORTRESS_WALL.get())).count();
            assertTrue(left - now <= 32, "removed " + (left - now));
            if (left - now == 32) fullSteps++;
            left = now;
        }
        assertEquals(0, left);
        assertTrue(fullSteps > 0);
        shared.forEach(p -> assertFalse(host.level.getBlockState(p).isAir(), p.toString()));
        assertEquals(3, loaded.saveWithoutId(new CompoundTag()).getInt("FortressLayoutVersion"));
    }
}
