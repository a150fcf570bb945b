// Stand-in for Minecraft's GoalSelector: each tick stops goals that can no longer run, starts usable
// goals whose flags are free or held by an interruptable goal of a lower priority (a higher number),
// and ticks the running goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private static final class Entry {
        final int priority; final Goal goal; boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : goals) if (e.running && !e.goal.canContinueToUse()) stop(e);
        for (Entry e : goals) {
            if (e.running || !e.goal.getFlags().stream().allMatch(f -> locks.get(f) == null
                    || locks.get(f).priority > e.priority && locks.get(f).goal.isInterruptable()) || !e.goal.canUse()) continue;
            for (Goal.Flag f : e.goal.getFlags()) { Entry holder = locks.get(f); if (holder != null) stop(holder); locks.put(f, e); }
            e.running = true;
            e.goal.start();
        }
        for (Entry e : goals) if (e.running) e.goal.tick();
    }
    private void stop(Entry e) {
        e.running = false;
        e.goal.stop();
        for (Goal.Flag f : e.goal.getFlags()) locks.remove(f, e);
    }
}
