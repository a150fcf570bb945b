// Stand-in for Minecraft's MobEffect: an effect's category, what it does each tick, and
// the attribute modifier it holds while active.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private Holder<Attribute> attribute;
    private ResourceLocation modifierId;
    private double modifierAmount;
    private AttributeModifier.Operation modifierOperation;

    protected MobEffect(MobEffectCategory category, int colour) {}

    /** Whether applyEffectTick runs this tick, given the ticks left. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    /** Returns false to end the effect early. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        this.attribute = attribute; this.modifierId = id; this.modifierAmount = amount; this.modifierOperation = operation;
        return this;
    }
    /** Adds the modifier, scaled by amplifier + 1, while the effect lasts. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        var instance = attribute == null ? null : entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(modifierId);
        instance.addTransientModifier(new AttributeModifier(modifierId, modifierAmount * (amplifier + 1), modifierOperation));
    }
    public void removeAttributeModifiers(LivingEntity entity) {
        var instance = attribute == null ? null : entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(modifierId);
    }
}
