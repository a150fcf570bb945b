/*
 * Builds and caches block layouts for a square walled fortress in four tiers, as offsets from the
 * fortress centre with a material for each block. pieces builds all four tier layouts on its first
 * call, under a lock, and returns immutable lists sorted from bottom to top. reserved combines the
 * offsets of every tier up to the one asked for. create writes the floor, walls, gates and towers
 * into one map in a fixed order, so a later write to a position replaces the earlier material.
 */
package com.fennefen.fortress;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class LegacyFortressBlueprint {
    public enum Material { ARMOUR, CASING, LIGHT, FLOOR }
    public record Piece(BlockPos offset, Material material) {}
    /**
     * Holds the four tier layouts at indexes 0 to 3 once filled; access goes through pieces, which
     * locks on this list.
     */
    private static final List<List<Piece>> CACHE = new ArrayList<>();

    public static int radius(int tier) { return 16 * tier; }
    public static int height(int tier) { return 4 + 2 * tier; }
    /**
     * Moves each gate off centre by half the radius minus 3, on opposite x sides for the two
     * gates, and flips the sides between odd and even tiers: tier 1 gives 5 for side -1 and -5 for
     * side 1, and tier 2 gives -13 and 13.
     */
    public static int gateOffset(int tier, int side) {
        return (tier % 2 == 1 ? -1 : 1) * side * ((radius(tier) / 2) - 3);
    }

    /**
     * Adds each tier's footprint in turn, so the set covers every smaller layout as well; because
     * pieces clamps its tier, tiers above 4 only repeat tier 4.
     */
    public static Set<BlockPos> reserved(int tier) {
        Set<BlockPos> positions = new HashSet<>();
        for (int level = 1; level <= tier; level++) for (Piece piece : pieces(level)) positions.add(piece.offset());
        return positions;
    }

    public static List<Piece> pieces(int tier) {
        synchronized (CACHE) {
            while (CACHE.size() < 4) CACHE.add(create(CACHE.size() + 1));
            // Out-of-range tiers use the nearest built layout: 0 or less returns tier 1, and 5 or
            // more returns tier 4.
            return CACHE.get(Math.clamp(tier, 1, 4) - 1);
        }
    }

    private static List<Piece> create(int tier) {
        // Insertion order keeps each position where it was first placed even after its material is
        // overwritten, which fixes the order of equal-height pieces after the stable sort below.
        LinkedHashMap<BlockPos, Material> blocks = new LinkedHashMap<>();
        int r = radius(tier);
        int h = height(tier);
        for (int x = -r - 2; x <= r + 2; x++) for (int z = -r - 2; z <= r + 2; z++) put(blocks, x, -1, z, Material.FLOOR);

        for (int side = 0; side < 4; side++) {
            for (int along = -r; along <= r; along++) {
                for (int depth = 0; depth < 2; depth++) {
                    for (int y = 0; y <= h; y++) {
                        // Leave the gate opening free below the lintel
                        if ((side == 0 || side == 2) && Math.abs(along - gateOffset(tier, side == 0 ? -1 : 1)) <= 3 && y < h - 1) continue;
                        int offset = r - depth;
                        int x = side == 0 || side == 2 ? along : side == 1 ? offset : -offset;
                        int z = side == 0 || side == 2 ? (side == 0 ? -offset : offset) : along;
                        Material material = y == 0 || y == h ? Material.CASING : Material.ARMOUR;
                        put(blocks, x, y, z, material);
                        // Overwrites the outer layer every 8 blocks with a strip that is a light
                        // at y 3, 6 and so on, and casing elsewhere.
                        if (depth == 0 && Math.floorMod(along, 8) == 4 && y > 0 && y < h) {
                            put(blocks, x, y, z, y % 3 == 0 ? Material.LIGHT : Material.CASING);
                        }
                    }
                }
                // Leaves a gap at every third position along the outer edge, which forms
                // battlements one block above the wall top.
                if (Math.floorMod(along, 3) != 1) {
                    int x = side % 2 == 0 ? along : side == 1 ? r : -r;
                    int z = side % 2 == 0 ? (side == 0 ? -r : r) : along;
                    put(blocks, x, h + 1, z, Material.CASING);
                }
            }
        }

        for (int sx : new int[] {-1, 1}) for (int sz : new int[] {-1, 1}) {
            tower(blocks, sx * (r - 2), sz * (r - 2), 3, h + 4 + tier, false);
        }
        for (int sz : new int[] {-1, 1}) {
            int gate = gateOffset(tier, sz);
            for (int sx : new int[] {-1, 1}) tower(blocks, gate + sx * 6, sz * (r - 1), 2, h + 3, false);
            // Builds a lintel three blocks deep over the gate: casing at h-1 with lights on the
            // wall top above it.
            for (int x = gate - 3; x <= gate + 3; x++) for (int z = sz * r - 1; z <= sz * r + 1; z++) {
                put(blocks, x, h - 1, z, Material.CASING);
                put(blocks, x, h, z, Material.LIGHT);
            }
            for (int x = gate - 6; x <= gate + 6; x++) for (int y = 0; y < 4; y++) {
                put(blocks, x, y, sz * (r - 6), y == 3 ? Material.CASING : Material.ARMOUR);
            }
            // Clears the gate opening through both wall layers and one block past each face, up to
            // h-2, so the lintel rows are kept.
            for (int x = gate - 3; x <= gate + 3; x++) for (int z = sz * r - 1; z <= sz * r + 1; z++) {
                for (int y = 0; y < h - 1; y++) blocks.remove(new BlockPos(x, y, z));
            }
        }
        for (int sx : new int[] {-1, 1}) for (int sz : new int[] {-1, 1}) {
            tower(blocks, sx * 6, sz * 6, 1, h + 2 * tier, true);
        }

        List<Piece> result = new ArrayList<>();
        blocks.forEach((pos, mat) -> result.add(new Piece(pos, mat)));
        // List.sort is stable, so pieces come out from lowest to highest y and keep their
        // insertion order within each level.
        result.sort(Comparator.comparingInt(p -> p.offset().getY()));
        return List.copyOf(result);
    }

    /**
     * Draws a hollow square tower of side 2*half+1 centred on cx, cz, with solid floor and top
     * slabs, casing corner columns and armour walls. Lights run up the middle of each face from y
     * 2 to height-1. It then adds either a three-block light spire above the centre or a cap one
     * block wider.
     */
    private static void tower(Map<BlockPos, Material> blocks, int cx, int cz, int half, int height, boolean spire) {
        for (int y = 0; y <= height; y++) for (int x = -half; x <= half; x++) for (int z = -half; z <= half; z++) {
            boolean shell = Math.abs(x) == half || Math.abs(z) == half;
            if (y == 0 || y == height || shell) {
                Material material = y == height || y == 0 || Math.abs(x) == half && Math.abs(z) == half
                        ? Material.CASING : Material.ARMOUR;
                if (shell && y > 1 && y < height && (x == 0 || z == 0)) material = Material.LIGHT;
                put(blocks, cx + x, y, cz + z, material);
            }
        }
        if (spire) for (int y = height + 1; y <= height + 3; y++) put(blocks, cx, y, cz, Material.LIGHT);
        else for (int x = -half - 1; x <= half + 1; x++) for (int z = -half - 1; z <= half + 1; z++) {
            put(blocks, cx + x, height, cz + z, Material.CASING);
            // Puts merlons on the cap's outer ring only where x+z is even, so they alternate; the
            // test also holds for negative sums, because odd sums give 1 or -1.
            if ((Math.abs(x) == half + 1 || Math.abs(z) == half + 1) && (x + z) % 2 == 0) {
                put(blocks, cx + x, height + 1, cz + z, Material.CASING);
            }
        }
    }

    private static void put(Map<BlockPos, Material> blocks, int x, int y, int z, Material material) {
        blocks.put(new BlockPos(x, y, z), material);
    }

    private LegacyFortressBlueprint() {}
}
