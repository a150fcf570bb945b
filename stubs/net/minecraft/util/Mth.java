// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
    public static float clamp(float value, float min, float max) { return Math.min(Math.max(value, min), max); }
    public static double clamp(double value, double min, double max) { return Math.min(Math.max(value, min), max); }
    /** The angle in (-180, 180]. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
    public static float degreesDifference(float from, float to) { return wrapDegrees(to - from); }
    /** Turns current towards target by at most step degrees, the short way round. */
    public static float approachDegrees(float current, float target, float step) {
        float difference = degreesDifference(current, target);
        return current + clamp(difference, -step, step);
    }
    /** Interpolates between two angles the short way across ±180. */
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }
    /** A triangle wave of the given period, between -1 and 1. */
    public static float triangleWave(float position, float period) {
        return (Math.abs(position % period - period * 0.5F) - period * 0.25F) / (period * 0.25F);
    }
    private Mth() {}
}
