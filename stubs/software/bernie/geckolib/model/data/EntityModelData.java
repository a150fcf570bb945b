// Stand-in for GeckoLib's EntityModelData: a rendered entity's head pitch and its head yaw relative
// to its body, both in degrees.
package software.bernie.geckolib.model.data;

public record EntityModelData(float netHeadYaw, float headPitch) {}
