// Stand-in for Minecraft's ExperienceOrb: the experience a slain mob leaves; it despawns after 6,000 ticks.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level); setPos(x, y, z); this.value = value;
    }
    public int getValue() { return value; }
    /**
     * Only despawns; Minecraft's orb also flies to nearby players and merges with other orbs.
     */
    @Override public void tick() { super.tick(); if (tickCount >= 6000) discard(); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) { value = tag.getInt("Value"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Value", value); }
}
