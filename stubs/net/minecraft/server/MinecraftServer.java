// Stand-in for Minecraft's MinecraftServer: a tick counter and the tasks queued for the next tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

public class MinecraftServer {
    private final List<Runnable> pending = new ArrayList<>();
    private int tickCount;

    public int getTickCount() { return tickCount; }
    /** Queues the task; it runs at the start of the next tick. */
    public void tell(Runnable task) { pending.add(task); }
    /** Runs what was queued before this tick and advances the tick count. */
    public void tick() {
        List<Runnable> due = new ArrayList<>(pending);
        pending.clear();
        due.forEach(Runnable::run);
        tickCount++;
    }
}
