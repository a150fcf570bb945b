/*
 * Stops forcefield spawn checks from accepting a mechanical hostile entity once a BrainOwner UUID
 * is stored in its persistent data.
 */
package com.fennefen.integration;

import com.fennefen.entity.MechanicalHostileEntity;
import com.epochtechnology.api.ForcefieldSpawnCheckEvent;

public final class TechnologyIntegration {
    private TechnologyIntegration() {
    }

    public static void onSpawnCheck(ForcefieldSpawnCheckEvent event) {
        if (event.getEntity() instanceof MechanicalHostileEntity && event.getEntity().getPersistentData().hasUUID("BrainOwner")) {
            event.reject();
        }
    }
}
