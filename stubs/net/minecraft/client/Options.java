// Stand-in for Minecraft's client options: only the camera type, which is first person.
package net.minecraft.client;

public final class Options {
    private final CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return this.cameraType;
    }
}
