package com.fennefen;

import com.fennefen.example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.neoforged.api.distmarker.Dist;

/**
 * The mod is loaded once per test run, as the game loads it once; each test gets a fresh world.
 */
public final class TestHost {
    private static ExampleHost host;
    /** What was logged while the mod loaded. */
    public static String bootLog;

    public static synchronized ExampleHost booted() {
        if (host == null) {
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            try {
                host = ExampleHost.boot(Dist.CLIENT);
            } finally {
                System.setErr(err);
            }
            bootLog = log.toString(StandardCharsets.UTF_8);
        }
        return host;
    }

    /** A new, empty world without natural spawning. */
    public static ExampleHost fresh() {
        ExampleHost h = booted();
        h.savedData.clear();
        h.openWorld();
        h.level.getGameRules().set(GameRules.RULE_DOMOBSPAWNING, false);
        return h;
    }

    /** Uses a spawn egg on the ground block below (x, 0, z) and returns what it spawned. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T spawn(ExampleHost h, String egg, int x, int z) {
        int before = h.level.getAllEntities().size();
        h.run("use " + egg + "_spawn_egg " + x + " -1 " + z);
        var all = h.level.getAllEntities();
        if (all.size() == before) throw new AssertionError("nothing spawned from " + egg);
        return (T) all.get(all.size() - 1);
    }

    public static void tick(ExampleHost h, int ticks) { h.run("tick " + ticks); }

    public static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    private TestHost() {}
}
