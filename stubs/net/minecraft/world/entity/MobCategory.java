// Stand-in for Minecraft's MobCategory: spawn groups, with the cap the natural spawner keeps to.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(12), CREATURE(10), MISC(-1);
    private final int max;
    MobCategory(int max) { this.max = max; }
    public int getMaxInstancesPerChunk() { return max; }
}
