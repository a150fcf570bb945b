// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
    public static float clamp(float value, float min, float max) { return Math.min(Math.max(value, min), max); }
    public static double clamp(double value, double min, double max) { return Math.min(Math.max(value, min), max); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    /** The angle in (-180, 180]. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
    public static double wrapDegrees(double degrees) { return wrapDegrees((float) degrees); }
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
    public static int floor(double value) { return (int) Math.floor(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    private Mth() {}
}
