/*
 * Builds the block layout of each fortress tier as offset and material pieces, generated once per
 * tier and cached. Tiers 1 to 3 get a floor, a two-thick wall with a gate, corner towers, gate
 * towers and four inner spires, sized by the tier's radius and height. Tier 4 copies tier 3 and
 * adds taller spires, outer spires and rails. A later put replaces the material at the same
 * position, and the finished list is unmodifiable and sorted by height so lower blocks come first.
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

/**
 * Block layouts of each fortress tier, as offsets around the fortress origin.
 */
public final class FortressBlueprint {
    public enum Material {ARMOUR, CASING, LIGHT, FLOOR}

    public record Piece(BlockPos offset, Material material) {}

    private static final List<List<Piece>> CACHE = new ArrayList<>();

    /**
     * Radius 16, 32, 48 and height 6, 8, 10 for tiers 1 to 3; tier 4 keeps tier 3's size.
     */
    public static int radius(int tier) { return 16 * Math.min(tier, 3); }
    public static int height(int tier) { return 4 + 2 * Math.min(tier, 3); }
    /** The gate's wall alternates between tiers. */
    public static int gateSide(int tier) { return Math.min(tier, 3) % 2 == 1 ? -1 : 1; }
    public static int gateOffset(int tier, int side) {
        // With the gate side passed in, the result is positive: tier 1 gives (-1)(-1)(8-3)=5, tier
        // 2 gives 16-3=13, and tiers 3 and 4 give 21.
        return (Math.min(tier, 3) % 2 == 1 ? -1 : 1) * side * (radius(tier) / 2 - 3);
    }

    /** Every position occupied by this tier or any lower tier. */
    public static Set<BlockPos> reserved(int tier) {
        Set<BlockPos> positions = new HashSet<>();
        for (int i = 1; i <= tier; i++) for (Piece piece: pieces(i)) positions.add(piece.offset());
        return positions;
    }

    public static List<Piece> pieces(int tier) {
        synchronized (CACHE) {
            while (CACHE.size() < Math.clamp(tier, 1, 4)) CACHE.add(create(CACHE.size() + 1));
            return CACHE.get(Math.clamp(tier, 1, 4) - 1);
        }
    }

    private static List<Piece> create(int tier) {
        LinkedHashMap<BlockPos, Material> blocks = new LinkedHashMap<>();
        if (tier == 4) {
            // Tier 3 is already cached here, since pieces builds tiers in order before asking for
            // tier 4.
            for (Piece piece: pieces(3)) blocks.put(piece.offset(), piece.material());
            // Inner and outer spires on each diagonal, plus casing rails at height 8.
            for (int sx: new int[]{-1,1}) for (int sz: new int[]{-1,1}) {
                tower(blocks, sx*6, sz*6, 1, 18, true);
                tower(blocks, sx*10, sz*10, 1, 8, true);
            }
            for (int x=-10; x<=10; x++) for (int z: new int[]{-10,10}) put(blocks,x,8,z,Material.CASING);
            ArrayList<Piece> strengthened = new ArrayList<>();
            blocks.forEach((p,m)->strengthened.add(new Piece(p,m)));
            strengthened.sort(Comparator.comparingInt(p->p.offset().getY()));
            return List.copyOf(strengthened);
        }
        int r = radius(tier), h = height(tier);
        for (int x=-r-2; x<=r+2; x++) for (int z=-r-2; z<=r+2; z++) put(blocks,x,-1,z,Material.FLOOR);
        for (int side=0; side<4; side++) {
            for (int along=-r; along<=r; along++) {
                for (int depth=0; depth<2; depth++) {
                    for (int y=0; y<=h; y++) {
                        // Leave the gate opening in the wall on the gate side.
                        if ((side==0?-1:side==2?1:0) == gateSide(tier)
                                && Math.abs(along-gateOffset(tier,gateSide(tier)))<=3 && y<h-1) continue;
                        int edge=r-depth, x=side==0||side==2?along:side==1?edge:-edge;
                        int z=side==0||side==2?(side==0?-edge:edge):along;
                        put(blocks,x,y,z,y==0||y==h?Material.CASING:Material.ARMOUR);
                        // Every eighth position along the outer face becomes a casing pillar, with
                        // lights where y is a multiple of 3.
                        if (depth==0 && Math.floorMod(along,8)==4 && y>0 && y<h)
                            put(blocks,x,y,z,y%3==0?Material.LIGHT:Material.CASING);
                    }
                }
                // Battlements sit one block above the wall on two of every three positions.
                if (Math.floorMod(along,3)!=1) put(blocks,
                        side%2==0?along:side==1?r:-r, h+1, side%2==0?(side==0?-r:r):along, Material.CASING);
            }
        }
        // Corner towers.
        for (int sx: new int[]{-1,1}) for (int sz: new int[]{-1,1}) tower(blocks, sx*(r-2), sz*(r-2), 3, h+4+tier, false);
        // Gate towers and lintel, then the passage below the lintel is cleared.
        for (int sz: new int[]{gateSide(tier)}) {
            int gate=gateOffset(tier,sz);
            for (int sx: new int[]{-1,1}) tower(blocks,gate+sx*6,sz*(r-1),2,h+3,false);
            for (int x=gate-3; x<=gate+3; x++) for (int z=sz*r-1; z<=sz*r+1; z++) {
                put(blocks,x,h-1,z,Material.CASING); put(blocks,x,h,z,Material.LIGHT);
            }
            for (int x=gate-3; x<=gate+3; x++) for (int z=sz*r-1; z<=sz*r+1; z++)
                for (int y=0; y<h-1; y++) blocks.remove(new BlockPos(x,y,z));
        }
        for (int sx: new int[]{-1,1}) for (int sz: new int[]{-1,1})
            tower(blocks,sx*6,sz*6,1,h+2*tier,true);
        ArrayList<Piece> result=new ArrayList<>();
        blocks.forEach((p,m)->result.add(new Piece(p,m)));
        result.sort(Comparator.comparingInt(p->p.offset().getY()));
        return List.copyOf(result);
    }

    private static void tower(Map<BlockPos,Material> blocks, int cx, int cz, int half,
            int height, boolean spire) {
        // Draws a hollow square shell of side 2*half+1 with solid caps at the bottom and top.
        // Corners and caps are casing, and face centers from y 2 to just below the top are lights.
        for (int y=0; y<=height; y++) for (int x=-half; x<=half; x++) for (int z=-half; z<=half; z++) {
            boolean shell=Math.abs(x)==half||Math.abs(z)==half;
            if (y!=0&&y!=height&&!shell) continue;
            Material material=y==height||y==0||(Math.abs(x)==half&&Math.abs(z)==half)?Material.CASING:Material.ARMOUR;
            if (shell && y>1 && y<height && (x==0||z==0)) material=Material.LIGHT;
            put(blocks,cx+x,y,cz+z,material);
        }
        // Spires get a three-block light mast; other towers get a casing platform one block wider,
        // with every other edge block raised.
        if (spire) for (int y=height+1; y<=height+3; y++) put(blocks,cx,y,cz,Material.LIGHT);
        else for (int x=-half-1; x<=half+1; x++) for (int z=-half-1; z<=half+1; z++) {
            put(blocks,cx+x,height,cz+z,Material.CASING);
            if ((Math.abs(x)==half+1||Math.abs(z)==half+1)&&(x+z)%2==0)
                put(blocks,cx+x,height+1,cz+z,Material.CASING);
        }
    }
    private static void put(Map<BlockPos,Material> blocks, int x, int y, int z, Material material) {
        blocks.put(new BlockPos(x,y,z), material);
    }

    private FortressBlueprint() {}
}
