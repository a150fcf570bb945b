// Stand-in for GeckoLib's DataTickets: the data keys the renderer fills.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {
    /**
     * Head turn and pitch of a rendered entity.
     */
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data", EntityModelData.class);

    private DataTickets() {}
}
