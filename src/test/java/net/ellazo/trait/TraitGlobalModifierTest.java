/*
 * Checks how TraitGlobalModifier folds an entity's active traits. With none active the results are
 * neutral; otherwise the modifiers come lower priority first with each trait once, multipliers are
 * multiplied and bonuses are added.
 */
package net.ellazo.trait;

import static net.ellazo.StandIn.mob;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.ellazo.StandIn.PhysicalProbe;
import net.ellazo.StandIn.Probe;
import net.minecraft.world.entity.LivingEntity;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

class TraitGlobalModifierTest {

    @Test
    void modifiersComeInPriorityOrderOnceEachAndCombine() {
        Probe strong = new Probe("Mod_Strong");
        strong.priority = 5;
        strong.damage = 1.5f;
        strong.bonus = 0.05;
        PhysicalProbe body = new PhysicalProbe("Mod_Body");
        body.priority = 1;
        body.damage = 0.8f;
        body.bonus = 0.1;
        TraitRegistry.registerTrait(strong);
        PhysicalTraitRegistry.registerPhysicalTrait(body);
        LivingEntity mob = mob("modmob");
        TraitGlobalModifier global = new TraitGlobalModifier();

        assertEquals(1.0f, global.getDamageMultiplier(mob, true));
        assertEquals(0.0, global.getBlackFlashChanceBonus(mob));
        assertEquals(1.0f, global.getCeMaxMultiplier(mob));

        TraitAPI.addTrait(mob, "mod_strong");
        TraitAPI.addTrait(mob, "mod_body");
        // Mod_Body (priority 1) comes before Mod_Strong (priority 5) even though it was added
        // second, and it appears once although it is physical.
        assertEquals(List.of(body, strong), TraitAPI.getAllActiveModifiers(mob));
        // 1.5 × 0.8 = 1.2 and 0.05 + 0.1 = 0.15; both are compared with tolerances because neither
        // result is exact in floating point.
        assertEquals(1.2f, global.getDamageMultiplier(mob, false), 1e-6);
        assertEquals(0.15, global.getBlackFlashChanceBonus(mob), 1e-9);
        // Probe overrides neither of these hooks, so both stay at their neutral values.
        assertEquals(1.0f, global.getRctEfficiencyMult(mob));
        assertEquals(0.0, global.getCeChangeBonus(mob));
        assertEquals(40, global.getPriority());
    }
}
