// Stand-in for Minecraft's MobEffects: the vanilla effects the mod applies, registered under minecraft.
// Regeneration heals and wither harms on their intervals; slowness lowers movement speed.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Only regeneration, wither and slowness exist in this stub, unlike Minecraft's MobEffects, which
 * registers every vanilla effect. Their tick intervals, colours and slowness modifier match the
 * game's.
 */
public final class MobEffects {
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
        @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { int interval = 50 >> amplifier; return interval <= 0 || duration % interval == 0; }
        @Override public boolean applyEffectTick(LivingEntity entity, int amplifier) { if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F); return true; }
    });
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect(MobEffectCategory.HARMFUL, 0x736156) {
        @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { int interval = 40 >> amplifier; return interval <= 0 || duration % interval == 0; }
        @Override public boolean applyEffectTick(LivingEntity entity, int amplifier) { entity.hurt(entity.damageSources().wither(), 1.0F); return true; }
    });
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.withDefaultNamespace("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    private static Holder<MobEffect> register(String id, MobEffect effect) { return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, "minecraft:" + id, effect); }
    private MobEffects() {}
}
