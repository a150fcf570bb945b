// Stand-in for GeckoLib's DataTicket: a typed key for extra data handed to animation handlers and
// models through the animation state.
package software.bernie.geckolib.constant;

public record DataTicket<D>(String id, Class<D> type) {}
