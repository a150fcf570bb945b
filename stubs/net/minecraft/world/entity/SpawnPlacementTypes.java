// Stand-in for Minecraft's SpawnPlacementTypes: on the ground means a solid block below and room above.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos.below()).isSolidRender(level, pos.below())
            && level.noCollision(null, type.getDimensions().makeBoundingBox(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
    private SpawnPlacementTypes() {}
}
