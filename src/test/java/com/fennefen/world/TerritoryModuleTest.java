/*
 * Checks BrainTerritories saved data, fortress module block entities and forcefields together. It
 * covers territories that block other Brains, member rosters that shrink on death, and territories
 * retired when their Brain dies. It also covers rosters surviving a save and reload, and old saves
 * without a roster version loading guards differently. Further tests cover module damage with a
 * cooldown between player hits, salvage dropped once per position, modules following their Brain's
 * level, and forcefields turning away Brain-owned machines. The ownedDog helper puts a BrainOwner
 * UUID in a dog's persistent data, which is how these tests tie machines to a Brain.
 */
package com.fennefen.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.TestHost;
import com.fennefen.blockentity.FortressModuleBlockEntity;
import com.fennefen.entity.BrainCommanderEntity;
import com.fennefen.entity.MechanicalDogEntity;
import com.fennefen.example.ExampleHost;
import com.fennefen.fortress.BrainTerritories;
import com.fennefen.registry.ModEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Brain territories, fortress modules and forcefields. */
class TerritoryModuleTest {
    /**
     * The owner is written before addFreshEntity, so join handling already sees it. The dog is
     * returned even when its join was cancelled, which the forcefield test relies on.
     */
    private static MechanicalDogEntity ownedDog(ExampleHost host, UUID owner, double x, double z) {
        MechanicalDogEntity dog = ModEntities.MECHANICAL_DOG.get().create(host.level);
        dog.moveTo(x, 0, z, 0, 0);
        dog.getPersistentData().putUUID("BrainOwner", owner);
        host.level.addFreshEntity(dog);
        return dog;
    }

    @Test
    void territoriesBlockOtherBrainsKeepRostersAndRetireOnDeath() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 100, 100);
        BrainTerritories data = BrainTerritories.get(host.level);
        assertNotNull(data.territory(brain.getUUID()));
        host.run("use brain_commander_spawn_egg 250 -1 250");
        // The egg used 150 blocks off on both axes is refused, so only the first Brain lies within
        // the 400-block search.
        assertEquals(1, host.level.getEntitiesOfClass(BrainCommanderEntity.class, brain.getBoundingBox().inflate(400)).size());

        MechanicalDogEntity dog = ownedDog(host, brain.getUUID(), 110.5, 100.5);
        // A dog 10.5 blocks from its Brain counts in the roster read with false.
        assertEquals(1, data.members(brain.getUUID(), false));
        // The AI is off so the dog neither moves nor fights while it is attacked.
        dog.setNoAi(true);
        host.run("attack " + dog.getId() + " 40");
        assertEquals(0, data.members(brain.getUUID(), false));

        // Maximum damage kills the Brain. Its territory stays recorded but turns inactive, and a
        // stranger may then claim inside it.
        brain.hurt(host.level.damageSources().genericKill(), Float.MAX_VALUE);
        assertFalse(data.territory(brain.getUUID()).active);
        assertTrue(data.available(new BlockPos(120, 0, 120), UUID.randomUUID()));
        // A retired Brain that claims again blocks again.
        assertTrue(data.claim(brain.getUUID(), brain.blockPosition()));
        assertFalse(data.available(new BlockPos(120, 0, 120), UUID.randomUUID()));
        // The territory is retired again so the second Brain at (250, 250) may spawn.
        data.retire(brain.getUUID());
        BrainCommanderEntity next = TestHost.spawn(host, "brain_commander", 250, 250);
        assertTrue(next.isAlive());
    }

    @Test
    void territoriesSaveEveryRosterAndOldSavesLoadGuardsAsRankOne() {
        ExampleHost host = TestHost.fresh();
        BrainTerritories data = BrainTerritories.get(host.level);
        UUID owner = UUID.randomUUID(), guard = UUID.randomUUID(), engineer = UUID.randomUUID(), drone = UUID.randomUUID(), turret = UUID.randomUUID();
        assertTrue(data.claim(owner, new BlockPos(10, 0, 10)));
        // A second owner 190 and 150 blocks from the first claim is still refused.
        assertFalse(data.claim(UUID.randomUUID(), new BlockPos(200, 0, 160)));
        data.member(owner, guard, 3);
        data.engineer(owner, engineer);
        data.support(owner, drone);
        assertTrue(data.claimTurret(owner, new BlockPos(2, 0, 2), turret));
        assertFalse(data.claimTurret(owner, new BlockPos(2, 0, 2), UUID.randomUUID()));
        assertTrue(data.claimDrop(new BlockPos(5, 0, 5)));
        assertFalse(data.claimDrop(new BlockPos(5, 0, 5)));
        // The storage is saved before the world is reopened, so the reloaded data is read back
        // from what was written.
        host.level.getDataStorage().save();
        host.openWorld();
        BrainTerritories loaded = BrainTerritories.get(host.level);
        assertEquals(1, loaded.members(owner, true));
        assertEquals(1, loaded.engineers(owner));
        assertEquals(1, loaded.supports(owner));
        assertEquals(turret, loaded.turret(owner, new BlockPos(2, 0, 2)));
        // Drop claims persist across the reload, so the position stays used.
        assertFalse(loaded.claimDrop(new BlockPos(5, 0, 5)));
        loaded.removeMember(turret);
        // Removing the turret's UUID as a member also clears it from the turret roster.
        assertEquals(0, loaded.turrets(owner));

        // The pre-reload data is saved and its GuardRosterVersion is stripped to imitate an old
        // save.
        CompoundTag old = data.save(new CompoundTag(), host.level.registryAccess());
        old.remove("GuardRosterVersion");
        BrainTerritories legacy = BrainTerritories.load(old, host.level.registryAccess());
        assertEquals(0, legacy.members(owner, true));
        // The rank-3 guard now counts only under false, which the test name reads as rank one.
        assertEquals(1, legacy.members(owner, false));
        assertTrue(legacy.territory(owner).active);
    }

    @Test
    void playerHitsDamageModulesAndOwnedModulesDropSalvageOncePerPosition() {
        ExampleHost host = TestHost.fresh();
        host.run("use fortress_factory 3 -1 3");
        BlockPos pos = new BlockPos(3, 0, 3);
        var module = (FortressModuleBlockEntity) host.level.getBlockEntity(pos);
        assertEquals("module factory health 79.0\n", host.run("hit 3 0 3"));
        // The second hit in the same tick changes nothing. After 4 ticks the next hit lowers
        // health from 79 to 78, so each accepted hit costs 1 point.
        assertEquals("module factory health 79.0\n", host.run("hit 3 0 3"));
        TestHost.tick(host, 4);
        host.run("hit 3 0 3");
        assertEquals(78, module.health);

        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 40, 40);
        brain.setNoAi(true);
        module.bind(brain);
        assertEquals(brain.getUUID(), module.owner);
        // Binding records a block update sent for the module's position.
        assertNotNull(host.level.sentUpdates.get(pos));
        module.health = 1;
        // Health 1 and a wait past the cooldown let one hit destroy the module, which removes its
        // block entity and drops iron and Epoch scrap.
        TestHost.tick(host, 4);
        host.run("hit 3 0 3");
        assertTrue(host.level.getBlockState(pos).isAir());
        assertNull(host.level.getBlockEntity(pos));
        var drops = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(Items.IRON_INGOT)));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(com.epochtechnology.registry.ModItems.MECHANICAL_SCRAP.get())));

        drops.forEach(ItemEntity::discard);
        host.run("use fortress_factory 3 -1 3");
        ((FortressModuleBlockEntity) host.level.getBlockEntity(pos)).bind(brain);
        // The module is rebuilt and bound at the same position and then destroyed without block
        // drops. No live items must appear, since this position already gave its salvage.
        host.level.destroyBlock(pos, false);
        assertTrue(host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), ItemEntity::isAlive).isEmpty());
    }

    @Test
    void modulesFollowTheirBrainsTierAndSaveTheirState() {
        ExampleHost host = TestHost.fresh();
        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 40, 40);
        brain.setNoAi(true);
        host.run("use fortress_research 3 -1 3");
        BlockPos pos = new BlockPos(3, 0, 3);
        var module = (FortressModuleBlockEntity) host.level.getBlockEntity(pos);
        module.bind(brain);
        module.health = 40;
        brain.setBrainLevel(3);
        // After five ticks the module takes its Brain's level 3 as its tier, and its health goes
        // from 40 to 120.
        TestHost.tick(host, 5);
        assertEquals(3, module.tier);
        assertEquals(120, module.health, 1e-4);

        CompoundTag update = module.getUpdatePacket().getTag();
        assertEquals(brain.getUUID(), update.getUUID("Owner"));
        // A second research block one block east receives the saved tag, so tier and health must
        // carry over.
        host.level.setBlockAndUpdate(pos.offset(1, 0, 0), com.fennefen.registry.ModBlocks.FORTRESS_RESEARCH.get().defaultBlockState());
        var copy = (FortressModuleBlockEntity) host.level.getBlockEntity(pos.offset(1, 0, 0));
        copy.loadWithComponents(module.saveWithoutMetadata(host.level.registryAccess()), host.level.registryAccess());
        assertEquals(3, copy.tier);
        assertEquals(120, copy.health, 1e-4);
        // A tag holding only Tier 9 loads as tier 4 with health 320 and no owner.
        CompoundTag broken = new CompoundTag();
        broken.putInt("Tier", 9);
        copy.loadWithComponents(broken, host.level.registryAccess());
        assertEquals(4, copy.tier);
        assertEquals(320, copy.health, 1e-4);
        assertNull(copy.owner);
    }

    @Test
    void forcefieldsRejectBrainOwnedMachinesAndKeepBrainsFromBuilding() {
        ExampleHost host = TestHost.fresh();
        // The shield spans -20 to 20 on x and z. The owned dog at 5.5 is turned away, the owned
        // dog at 40.5 lies outside it, and the unowned dog at 6 is allowed.
        host.run("shield -20 -2 -20 20 10 20");
        UUID owner = UUID.randomUUID();
        assertNull(host.level.getEntity(ownedDog(host, owner, 5.5, 5.5).getUUID()));
        assertNotNull(host.level.getEntity(ownedDog(host, owner, 40.5, 40.5).getUUID()));
        assertNotNull(TestHost.spawn(host, "mechanical_dog", 6, 6));

        BrainCommanderEntity brain = TestHost.spawn(host, "brain_commander", 0, 0);
        // A Brain inside the shield gets 1200 ticks and must place no blocks and register no
        // engineers. The list output is the failure message.
        TestHost.tick(host, 1200);
        assertTrue(host.level.placedBlocks().isEmpty(), host.run("list"));
        assertEquals(0, BrainTerritories.get(host.level).engineers(brain.getUUID()));
    }
}
