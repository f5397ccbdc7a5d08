/*
 * Folds every modifier from TraitAPI.getAllActiveModifiers into one value per query. Multiplier
 * queries multiply up from 1.0 and bonus queries add up from 0.0, so an entity with no traits gets
 * 1.0 or 0.0. Each query calls getAllActiveModifiers again, which rereads the stored lists and
 * registries. For example, damage multipliers 1.5 and 0.8 give 1.2.
 */
package net.ellazo.trait;

import net.ellazo.modifier.IJJCGlobalModifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Globalny modyfikator pośredniczący dla wszystkich cech i cech fizycznych.
 */
public class TraitGlobalModifier implements IJJCGlobalModifier {

    /**
     * The priority order of the looped modifiers changes these products and sums only by
     * floating-point rounding.
     */
    @Override
    public int getPriority() { return 40; }

    @Override
    public float getDamageMultiplier(LivingEntity entity, boolean isWeapon) {
        float mult = 1.0f;
        for (IJJCGlobalModifier mod : TraitAPI.getAllActiveModifiers(entity)) {
            mult *= mod.getDamageMultiplier(entity, isWeapon);
        }
        return mult;
    }

    @Override
    public double getBlackFlashChanceBonus(LivingEntity entity) {
        // Bonuses add: chance bonuses of 0.05 and 0.1 give 0.15.
        double bonus = 0.0;
        for (IJJCGlobalModifier mod : TraitAPI.getAllActiveModifiers(entity)) {
            bonus += mod.getBlackFlashChanceBonus(entity);
        }
        return bonus;
    }

    @Override
    public float getRctEfficiencyMult(LivingEntity entity) {
        float mult = 1.0f;
        for (IJJCGlobalModifier mod : TraitAPI.getAllActiveModifiers(entity)) {
            mult *= mod.getRctEfficiencyMult(entity);
        }
        return mult;
    }

    @Override
    public float getCeRegenMultiplier(LivingEntity entity) {
        float mult = 1.0f;
        for (IJJCGlobalModifier mod : TraitAPI.getAllActiveModifiers(entity)) {
            mult *= mod.getCeRegenMultiplier(entity);
        }
        return mult;
    }

    @Override
    public float getCeMaxMultiplier(LivingEntity entity) {
        float mult = 1.0f;
        for (IJJCGlobalModifier mod : TraitAPI.getAllActiveModifiers(entity)) {
            mult *= mod.getCeMaxMultiplier(entity);
        }
        return mult;
    }

    @Override
    public double getCeMaxBonus(LivingEntity entity) {
        double bonus = 0.0;
        for (IJJCGlobalModifier mod : TraitAPI.getAllActiveModifiers(entity)) {
            bonus += mod.getCeMaxBonus(entity);
        }
        return bonus;
    }

    @Override
    public double getCeChangeBonus(LivingEntity entity) {
        double bonus = 0.0;
        for (IJJCGlobalModifier mod : TraitAPI.getAllActiveModifiers(entity)) {
            bonus += mod.getCeChangeBonus(entity);
        }
        return bonus;
    }
}
