// Stand-in for Minecraft's CameraType: seen from the eyes, or from behind or in front of the
// camera entity.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
