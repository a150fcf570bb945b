/*
 * Backs each fortress module block with an owner UUID, a tier and health of 80 per tier. A brain
 * commander binds the module, and the server ticker keeps the tier matched to that commander's
 * level and hands turret modules to it. Damage destroys the block at zero health, and dropSalvage
 * pays out loot by kind and tier. Saved data doubles as the client update tag, so each sync sends
 * owner, tier, health and aim angles.
 */
package com.fennefen.blockentity;

import com.fennefen.block.FortressModuleBlock;
import com.fennefen.entity.BrainCommanderEntity;
import com.fennefen.fortress.BrainTerritories;
import com.fennefen.fortress.FortressKind;
import com.fennefen.registry.ModBlockEntities;
import com.epochtechnology.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class FortressModuleBlockEntity extends BlockEntity {
    public UUID owner;
    public int tier = 1;
    public float health = 80;
    public float yaw;
    public float pitch;
    public long lastShot;
    public boolean migrating;
    private LivingEntity target;
    private BrainCommanderEntity lastBrain;
    private long lastBrainSeen;
    public FortressModuleBlockEntity(BlockPos pos, BlockState state) { super(ModBlockEntities.FORTRESS_MODULE.get(), pos, state); }
    /**
     * Throws if the block state does not belong to a FortressModuleBlock.
     */
    public FortressKind kind() { return ((FortressModuleBlock)getBlockState().getBlock()).kind; }
    /**
     * Tier 1 gives 80, and tier 4, the load-time cap, gives 320.
     */
    public float maxHealth() { return 80 * tier; }
    public void bind(BrainCommanderEntity brain) { owner = brain.getUUID(); tier = brain.brainLevel(); health = maxHealth(); sync(); }
    /**
     * UPDATE_ALL notifies neighbours and sends the block to clients, which receive the update tag
     * below.
     */
    private void sync() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
    /**
     * Ignores client calls, dead modules and non-positive amounts; 100 damage on 80 health floors
     * at 0 and breaks the block without its normal drops.
     */
    public void damage(float amount) { if (level == null || level.isClientSide || health <= 0 || amount <= 0) return; health = Math.max(0, health - amount); sync(); if (health <= 0) level.destroyBlock(worldPosition, false); }
    /**
     * Pays out only on the server, for an owned, non-migrating module whose position the territory
     * claim accepts. Primary counts run from 1 to tier+2 and scrap from 1 to tier+1, so tier 2
     * yields 1 to 4 and 1 to 3.
     */
    public void dropSalvage() {if (!migrating && level instanceof ServerLevel s && owner != null && BrainTerritories.get(s).claimDrop(worldPosition)) {var primary=switch(kind()){case RESOURCE,FACTORY,TURRET->Items.IRON_INGOT;case POWER->Items.COPPER_INGOT;case RESEARCH,SHIELD->Items.REDSTONE;case REPAIR->Items.QUARTZ;}; Block.popResource(level,worldPosition,new ItemStack(primary,1+s.random.nextInt(tier+2))); Block.popResource(level,worldPosition,new ItemStack(ModItems.MECHANICAL_SCRAP.get(),1+s.random.nextInt(tier+1)));
        // Extras are fixed stacks of 1+tier, and research at tier 3 or above adds a 10% diamond
        // roll.
        if(kind()==FortressKind.RESOURCE) Block.popResource(level,worldPosition,new ItemStack(Items.COPPER_INGOT,1+tier)); if(kind()==FortressKind.POWER) Block.popResource(level,worldPosition,new ItemStack(Items.REDSTONE,1+tier)); if(kind()==FortressKind.RESEARCH){Block.popResource(level,worldPosition,new ItemStack(Items.QUARTZ,1+tier)); if(tier>=3&&s.random.nextFloat()<.1f) Block.popResource(level,worldPosition,new ItemStack(Items.DIAMOND));}
        if((kind()==FortressKind.FACTORY||kind()==FortressKind.TURRET)&&s.random.nextFloat()<.25f) Block.popResource(level,worldPosition,new ItemStack(ModItems.SERVO_MOTOR.get())); } }
    public static void tick(Level level, BlockPos pos, BlockState state, FortressModuleBlockEntity module) {
        // Runs every fifth game tick; the ServerLevel cast below requires this ticker to be bound
        // on the server only.
        if (module.owner == null || module.health <= 0 || level.getGameTime() % 5L != 0L) return;
        Entity brain = ((ServerLevel)level).getEntity(module.owner);
        if (brain instanceof BrainCommanderEntity commander && commander.isAlive()) {
            // Rescaling keeps the health ratio, so 40 of 80 at tier 1 becomes 80 of 160 at tier 2.
            if (module.tier != commander.brainLevel()) { float ratio = module.health / module.maxHealth(); module.tier = commander.brainLevel(); module.health = ratio * module.maxHealth(); module.sync(); }
            if (module.kind() == FortressKind.TURRET) commander.migrateLegacyTurret(module);
        }
    }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.saveAdditional(tag, registries); if (owner != null) tag.putUUID("Owner", owner); tag.putInt("Tier", tier); tag.putFloat("Health", health); tag.putFloat("Yaw", yaw); tag.putFloat("Pitch", pitch); tag.putLong("LastShot", lastShot); }
    /**
     * Tier is clamped before maxHealth bounds the loaded health. A missing Tier reads as 0 and
     * becomes 1, and a missing Health means full health. Migrating, target and the last-brain
     * fields are not stored, so they reset on reload.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.loadAdditional(tag, registries); owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; tier = Math.clamp(tag.getInt("Tier"), 1, 4); health = tag.contains("Health") ? Math.clamp(tag.getFloat("Health"), 0F, maxHealth()) : maxHealth(); yaw = tag.getFloat("Yaw"); pitch = tag.getFloat("Pitch"); lastShot = tag.getLong("LastShot"); }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
