/*
 * Stores, as level saved data, one territory per Brain commander keyed by its id. Each territory
 * has a center, an active flag and rosters of ranked members, engineers, support drones and turret
 * slots, and a set of depleted positions is shared by all territories. Event handlers add and
 * remove entries while other code reads counts back, and each change calls setDirty so the data is
 * written with the level. An active territory forbids any other Brain's claim within 256 blocks
 * horizontally; retiring lifts that without deleting the rosters.
 */
package com.fennefen.fortress;

import com.fennefen.entity.MechanicalRank;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Owns independent Brain territories; an active territory blocks other Brains nearby. */
public final class BrainTerritories extends SavedData {
    public static final class Territory {
        public final UUID owner;
        public final BlockPos center;
        /**
         * Only active territories block nearby claims in available.
         */
        public boolean active = true;
        /** Rank of each member unit, keyed by its id. */
        public final Map<UUID, Integer> members = new HashMap<>();
        public final Set<UUID> engineers = new HashSet<>();
        public final Set<UUID> support = new HashSet<>();
        /**
         * Maps each turret slot position to the single turret id holding it; claimTurret keeps it
         * to one turret per slot.
         */
        public final Map<BlockPos, UUID> turrets = new HashMap<>();
        Territory(UUID id, BlockPos pos) { owner = id; center = pos; }
    }

    private final Map<UUID, Territory> territories = new HashMap<>();
    private final Set<Long> depleted = new HashSet<>();

    public static BrainTerritories get(ServerLevel level) {
        // Reads the stored data under this name on first use and returns the same instance on
        // later calls for this level.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(BrainTerritories::new,
                BrainTerritories::load), "epoch_brain_territories");
    }

    public boolean available(BlockPos pos, UUID owner) {
        // Compares squared horizontal distance and ignores height, and skips the given owner's
        // territory so a Brain can reclaim its own. Example: centers 200 apart in x and 150 in z
        // give 40000+22500=62500, below 65536, so the spot is blocked; exactly 256 apart is
        // allowed.
        return territories.values().stream().noneMatch(t -> t.active && !t.owner.equals(owner)
                && Math.pow(t.center.getX() - pos.getX(), 2.0D)
                + Math.pow(t.center.getZ() - pos.getZ(), 2.0D) < 256.0D * 256.0D);
    }

    public boolean claim(UUID id, BlockPos pos) {
        if (!available(pos, id)) return false;
        // An existing territory keeps its original center when the same Brain rejoins, even from
        // elsewhere, and is active again.
        territories.computeIfAbsent(id, key -> new Territory(id, pos)).active = true;
        setDirty();
        return true;
    }

    public Territory territory(UUID id) { return territories.get(id); }

    public void retire(UUID id) {
        Territory t = territories.get(id);
        if (t != null) { t.active = false; setDirty(); }
    }

    /** Returns true only the first time a position is claimed. */
    public boolean claimDrop(BlockPos pos) {
        // Positions are packed with asLong and the set is shared by all territories, so each
        // position yields true once per level, whoever asks.
        boolean fresh = depleted.add(pos.asLong());
        if (fresh) setDirty();
        return fresh;
    }

    public void member(UUID owner, UUID member, int rank) {
        Territory t = territories.get(owner);
        // Unknown owners are ignored, so a unit joining before its Brain has claimed is not
        // recorded.
        if (t != null) { t.members.put(member, rank); setDirty(); }
    }

    public void removeMember(UUID member) {
        // Scans every territory and all four rosters because only the id is known; turret slots
        // are freed by matching the stored turret id.
        for (Territory t: territories.values()) {
            if (t.members.remove(member) != null) setDirty();
            if (t.engineers.remove(member)) setDirty();
            if (t.support.remove(member)) setDirty();
            if (t.turrets.values().removeIf(id -> id.equals(member))) setDirty();
        }
    }

    /**
     * Like the other count queries, an unknown Brain id counts as 0.
     */
    public int supports(UUID id) {
        Territory t = territories.get(id);
        return t == null ? 0 : t.support.size();
    }

    public void support(UUID owner, UUID unit) {
        Territory t = territories.get(owner);
        if (t != null && t.support.add(unit)) setDirty();
    }

    public UUID turret(UUID owner, BlockPos pos) {
        Territory t = territories.get(owner);
        // Returns null for an unknown Brain or an empty slot.
        return t == null ? null : t.turrets.get(pos);
    }

    public int turrets(UUID owner) {
        Territory t = territories.get(owner);
        return t == null ? 0 : t.turrets.size();
    }

    /** Claims a turret slot; false if the Brain is unknown or another turret already holds the slot. */
    public boolean claimTurret(UUID owner, BlockPos pos, UUID unit) {
        Territory t = territories.get(owner);
        if (t == null) return false;
        // putIfAbsent leaves an existing holder in place; the same turret reclaiming its slot gets
        // true without marking the data dirty.
        UUID old = t.turrets.putIfAbsent(pos, unit);
        if (old == null) setDirty();
        return old == null || old.equals(unit);
    }

    public int engineers(UUID id) {
        Territory t = territories.get(id);
        return t == null ? 0 : t.engineers.size();
    }

    public void engineer(UUID owner, UUID unit) {
        Territory t = territories.get(owner);
        if (t != null && t.engineers.add(unit)) setDirty();
    }

    public int members(UUID id, boolean guards) {
        Territory t = territories.get(id);
        // guards=true counts the GUARD rank only; false counts every other rank.
        return t == null ? 0 : (int) t.members.values().stream().filter(rank -> (rank==MechanicalRank.GUARD.id)==guards).count();
    }

    public static BrainTerritories load(CompoundTag tag, HolderLookup.Provider lookup) {
        BrainTerritories data = new BrainTerritories();
        // Entries without an owner are dropped.
        for (Tag value: tag.getList("Territories", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) value;
            if (!entry.hasUUID("Owner")) continue;
            Territory t = new Territory(entry.getUUID("Owner"), BlockPos.of(entry.getLong("Center")));
            // A missing Active flag reads as false.
            t.active = entry.getBoolean("Active");
            for (Tag v: entry.getList("Members", Tag.TAG_COMPOUND)) {
                CompoundTag m = (CompoundTag) v;
                // Without GuardRosterVersion (read as 0), a stored GUARD loads as BASIC. Save always
                // writes version 1, so later loads keep ranks as stored.
                if (m.hasUUID("Id")) t.members.put(m.getUUID("Id"), tag.getInt("GuardRosterVersion")==0
                        && m.getInt("Rank")==MechanicalRank.GUARD.id ? MechanicalRank.BASIC.id : m.getInt("Rank"));
            }
            for (Tag v: entry.getList("Engineers", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) v;
                if (e.hasUUID("Id")) t.engineers.add(e.getUUID("Id"));
            }
            for (Tag v: entry.getList("Support", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) v;
                if (e.hasUUID("Id")) t.support.add(e.getUUID("Id"));
            }
            for (Tag v: entry.getList("Turrets", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) v;
                if (e.hasUUID("Id")) t.turrets.put(BlockPos.of(e.getLong("Pos")), e.getUUID("Id"));
            }
            data.territories.put(t.owner, t);
        }
        // Depleted positions stay as packed longs, matching claimDrop.
        for (long pos: tag.getLongArray("Depleted")) data.depleted.add(pos);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        // The sets and maps are hash-ordered, so list order in the saved tag can differ between
        // saves; load does not depend on it.
        for (Territory t: territories.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Owner", t.owner);
            entry.putLong("Center", t.center.asLong());
            entry.putBoolean("Active", t.active);
            ListTag members = new ListTag();
            t.members.forEach((id, rank) -> { CompoundTag m = new CompoundTag();
                m.putUUID("Id", id); m.putInt("Rank", rank); members.add(m); });
            entry.put("Members", members);
            ListTag engineers = new ListTag();
            for (UUID id: t.engineers) { CompoundTag e = new CompoundTag(); e.putUUID("Id", id); engineers.add(e); }
            entry.put("Engineers", engineers);
            ListTag support = new ListTag();
            for (UUID id: t.support) { CompoundTag e = new CompoundTag(); e.putUUID("Id", id); support.add(e); }
            entry.put("Support", support);
            ListTag turrets = new ListTag();
            t.turrets.forEach((pos, turretId) -> { CompoundTag e = new CompoundTag(); e.putUUID("Id", turretId);
                e.putLong("Pos", pos.asLong()); turrets.add(e); });
            entry.put("Turrets", turrets);
            list.add(entry);
        }
        tag.putInt("GuardRosterVersion", 1);
        tag.put("Territories", list);
        tag.putLongArray("Depleted", depleted.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
}
