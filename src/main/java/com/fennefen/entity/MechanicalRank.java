/*
 * Rank table: each rank holds its saved id and stat factors. byId maps an id back to its rank and
 * falls back to BASIC for unknown ids such as 0.
 */
package com.fennefen.entity;

public enum MechanicalRank {
    BASIC(1, 1D, 1D, 0D, 1D), ELITE(2, 2.5D, 1.5D, 6D, 1.25D), GUARD(3, 4D, 2D, 12D, 1.4D);
    public final int id;
    public final double healthMultiplier, attackMultiplier, armourBonus, scale;
    MechanicalRank(int id, double hp, double attack, double armour, double scale) {
        this.id = id;
        this.healthMultiplier = hp;
        this.attackMultiplier = attack;
        this.armourBonus = armour;
        this.scale = scale;
    }
    public static MechanicalRank byId(int id) {
        for (MechanicalRank rank : values()) {
            if (rank.id == id) return rank;
        }
        return BASIC;
    }
}
