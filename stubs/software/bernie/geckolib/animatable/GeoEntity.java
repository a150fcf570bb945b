// Stand-in for GeckoLib's GeoEntity: an entity animated through GeckoLib controllers.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {}
