/*
 * Contract for anything that adjusts an entity's damage, Black Flash chance, RCT efficiency and CE
 * figures; an implementer overrides only the hooks it changes.
 */
package net.ellazo.modifier;

import net.minecraft.world.entity.LivingEntity;

/**
 * A source of global modifiers. Every method defaults to the neutral value: priority 0,
 * multipliers 1, bonuses 0.
 */
public interface IJJCGlobalModifier {

    default int getPriority() { return 0; }

    /**
     * A multiplier of 1 and a bonus of 0 leave a product or a sum unchanged, so a source that
     * overrides nothing has no effect.
     */
    default float getDamageMultiplier(LivingEntity entity, boolean isWeapon) { return 1.0f; }

    default double getBlackFlashChanceBonus(LivingEntity entity) { return 0.0; }

    default float getRctEfficiencyMult(LivingEntity entity) { return 1.0f; }

    default float getCeRegenMultiplier(LivingEntity entity) { return 1.0f; }

    default float getCeMaxMultiplier(LivingEntity entity) { return 1.0f; }

    default double getCeMaxBonus(LivingEntity entity) { return 0.0; }

    default double getCeChangeBonus(LivingEntity entity) { return 0.0; }
}
