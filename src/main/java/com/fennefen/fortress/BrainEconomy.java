/*
 * Tracks one Brain's resources, evolution, level and timed upgrade; callers advance it with second
 * and persist it through save and load. Resources accrue in 240ths, so low rates still add up.
 * Evolution grows once every 60 calls. A paid upgrade only counts down while the Brain has gone 10
 * seconds without hurt, and reaching the next level resets evolution and the timers.
 */
package com.fennefen.fortress;

import net.minecraft.nbt.CompoundTag;

/** Persistent tiered economy and fixed evolution schedule for one Mechanical Brain. */
public final class BrainEconomy {
    /**
     * Indexes the per-level tables, so it must stay within 1 to 4; load clamps it there.
     */
    public int level = 1;
    public int resources = 100;
    public int evolution;
    public int upgradeSeconds;
    public int quietSeconds = 120;
    private int resourceFraction;
    private int evolutionSeconds;

    // Per-level generation rate, cap, required evolution, upgrade cost and upgrade duration.
    public static final int[] RATE = {0,20,40,70,100};
    public static final int[] CAP = {0,300,800,1600,3000};
    public static final int[] NEEDED = {0,30,70,140,0};
    public static final int[] COST = {0,200,600,1200,0};
    public static final int[] DURATION = {0,60,90,120,0};

    public void second(int resourceModules, int researchModules, boolean upgradingAllowed) {
        quietSeconds = Math.min(120, quietSeconds + 1);
        // Example: level 1 with no resource modules adds 20*4=80 per call, so a whole resource
        // arrives every third call. Modules count only up to the current level.
        resourceFraction += RATE[level] * (4 + Math.min(level, resourceModules));
        resources = Math.min(CAP[level], resources + resourceFraction / 240);
        resourceFraction %= 240;
        if (level < 4 && ++evolutionSeconds >= 60) {
            evolution += 1 + Math.min(level, researchModules);
            evolutionSeconds = 0;
        }
        if (level < 4 && upgradeSeconds > 0 && quietSeconds >= 10 && upgradingAllowed) {
            // beginUpgrade starts the count at 1, so at level 1 it takes 60 counted calls to pass
            // 60 and level up. Calls within 10 seconds of hurt, or with upgrading disallowed, only
            // pause the count.
            if (++upgradeSeconds > DURATION[level]) {
                level++;
                evolution = 0;
                upgradeSeconds = 0;
                resourceFraction = 0;
                evolutionSeconds = 0;
            }
        }
    }

    /** {@code true} when an upgrade has been paid for and started. */
    public boolean beginUpgrade(boolean facilitiesReady) {
        if (level >= 4 || upgradeSeconds > 0 || !facilitiesReady
                || evolution < NEEDED[level] || quietSeconds < 10 || !spend(COST[level], true)) {
            return false;
        }
        upgradeSeconds = 1;
        return true;
    }

    public boolean spend(int amount, boolean emergency) {
        if (amount < 0 || resources < amount) return false;
        // Ordinary spending must leave a fifth of the cap. At level 1 the reserve is 60, so with
        // 100 resources a spend of 50 fails.
        if (!emergency && resources - amount < CAP[level] / 5) return false;
        resources -= amount;
        return true;
    }

    public void hurt() { quietSeconds = 0; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Level", level);
        tag.putInt("Resources", resources);
        tag.putInt("Evolution", evolution);
        tag.putInt("UpgradeSeconds", upgradeSeconds);
        tag.putInt("QuietSeconds", quietSeconds);
        tag.putInt("ResourceFraction", resourceFraction);
        tag.putInt("EvolutionSeconds", evolutionSeconds);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Level is clamped first because the later clamps read the tables at that level.
        level = Math.clamp(tag.getInt("Level"), 1, 4);
        resources = Math.clamp(tag.getInt("Resources"), 0, CAP[level]);
        evolution = Math.max(0, tag.getInt("Evolution"));
        upgradeSeconds = Math.clamp(tag.getInt("UpgradeSeconds"), 0, DURATION[level] + 1);
        quietSeconds = Math.clamp(tag.getInt("QuietSeconds"), 0, 120);
        resourceFraction = Math.clamp(tag.getInt("ResourceFraction"), 0, 239);
        evolutionSeconds = Math.clamp(tag.getInt("EvolutionSeconds"), 0, 59);
    }
}
