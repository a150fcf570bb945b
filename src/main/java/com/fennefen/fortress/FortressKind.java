package com.fennefen.fortress;

/** The construction modules a fortress can build, with their costs. */
public enum FortressKind {
    /**
     * The ids are given explicitly, so renaming a constant leaves them unchanged.
     */
    RESOURCE("resource",30), POWER("power",20), RESEARCH("research",40),
    FACTORY("factory",60), TURRET("turret",40), REPAIR("repair",30), SHIELD("shield",100);

    public final String id; public final int cost;
    FortressKind(String id,int cost){this.id=id;this.cost=cost;}
}
