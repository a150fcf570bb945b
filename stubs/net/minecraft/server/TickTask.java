// Stand-in for Minecraft's TickTask: work queued for the server's next tick.
package net.minecraft.server;

public record TickTask(int getTick, Runnable runnable) implements Runnable {
    @Override public void run() { runnable.run(); }
}
