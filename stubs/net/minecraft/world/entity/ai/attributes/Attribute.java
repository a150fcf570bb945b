// Stand-in for Minecraft's Attribute: a ranged numeric attribute with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue, min, max;

    /**
     * Minecraft's RangedAttribute throws when min exceeds max or the default is out of range; this
     * accepts them.
     */
    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId; this.defaultValue = defaultValue; this.min = min; this.max = max;
    }
    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return Double.isNaN(value) ? min : Math.clamp(value, min, max); }
    @Override public String toString() { return descriptionId; }
}
