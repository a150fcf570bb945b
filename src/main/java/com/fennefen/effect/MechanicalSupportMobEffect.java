/*
 * A beneficial mob effect whose only configurable property is its display colour.
 */
package com.fennefen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class MechanicalSupportMobEffect extends MobEffect {
    public MechanicalSupportMobEffect(int colour) {
        super(MobEffectCategory.BENEFICIAL, colour);
    }
}
