// Stand-in for GeckoLib's GeoBone: a named bone of a geo model with its rotation in radians about
// each axis, starting from the rest rotation in the geo file.
package software.bernie.geckolib.model;

public final class GeoBone {
    private final String name;
    private final float restX;
    private final float restY;
    private final float restZ;
    private float rotX;
    private float rotY;
    private float rotZ;

    GeoBone(String name, float restX, float restY, float restZ) {
        this.name = name;
        this.restX = restX;
        this.restY = restY;
        this.restZ = restZ;
        resetRotation();
    }

    public String getName() {
        return this.name;
    }

    public float getRotX() {
        return this.rotX;
    }

    public float getRotY() {
        return this.rotY;
    }

    public float getRotZ() {
        return this.rotZ;
    }

    public void setRotX(float radians) {
        this.rotX = radians;
    }

    public void setRotY(float radians) {
        this.rotY = radians;
    }

    void resetRotation() {
        this.rotX = this.restX;
        this.rotY = this.restY;
        this.rotZ = this.restZ;
    }
}
