/*
 * Four brain levels, each carrying its numeric rank from 1 to 4.
 */
package com.fennefen.entity;

public enum BrainEvolution {
    LEVEL_1(1), LEVEL_2(2), LEVEL_3(3), LEVEL_4(4);
    public final int rank;
    BrainEvolution(int rank) { this.rank = rank; }
}
