// Stand-in for Minecraft's client options: only the camera type, first person until the host
// changes it.
package net.minecraft.client;

public final class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return this.cameraType;
    }

    public void setCameraType(CameraType type) {
        this.cameraType = type;
    }
}
