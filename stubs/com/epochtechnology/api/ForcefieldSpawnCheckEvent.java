// Stand-in for Epoch Technology's ForcefieldSpawnCheckEvent: offered on the game bus for an entity
// joining inside an active shield; a rejected entity does not join.
package com.epochtechnology.api;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class ForcefieldSpawnCheckEvent extends Event {
    private final Entity entity;
    private boolean rejected;
    public ForcefieldSpawnCheckEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
    public void reject() { rejected = true; }
    public boolean isRejected() { return rejected; }
}
