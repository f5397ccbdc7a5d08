/*
 * Tests code injected into the host mod's procedures, which run("run <procedure> <selector>")
 * invokes on an entity. The first test checks that Selected empties traits, physical traits and
 * vows, including a mutual partner's vow. It also checks that Selected drops the modifier state
 * before each callback given to JJCLibraryAPI.registerOnSelected runs, in registration order. The
 * second test checks which jujutsucraft tags each permission procedure reports, and that
 * MixinAIActiveProcedure's thread-local is empty afterwards.
 */
package net.teltaria;

import static net.ellazo.StandIn.mob;
import static net.ellazo.StandIn.mutual;
import static net.ellazo.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.ellazo.JJCLibraryAPI;
import net.ellazo.StandIn.PhysicalProbe;
import net.ellazo.StandIn.Probe;
import net.ellazo.modifier.ModifierSystem;
import net.ellazo.trait.TraitAPI;
import net.ellazo.vow.BindingVowAPI;
import net.minecraft.world.entity.LivingEntity;
import net.teltaria.permission.MixinAIActiveProcedure;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

class MixinTest {

    @Test
    void selectedClearsModifiersVowsAndTraitsThenRunsCallbacks() {
        Probe trait = new Probe("Sel_A");
        PhysicalProbe body = new PhysicalProbe("Sel_Body");
        TraitRegistry.registerTrait(trait);
        PhysicalTraitRegistry.registerPhysicalTrait(body);
        LivingEntity mob = mob("selmob");
        LivingEntity partner = mob("selpartner");
        List<String> seen = new ArrayList<>();
        // The callback reads state when it runs, so "Selmob [][]" proves the clear happened before
        // the callbacks.
        JJCLibraryAPI.registerOnSelected(e -> seen.add(e.m_7755_().getString() + " " + TraitAPI.getActiveTraitIds(e) + BindingVowAPI.getActiveVowIds(e)));
        JJCLibraryAPI.registerOnSelected(e -> seen.add("second"));

        TraitAPI.addTrait(mob, "sel_a");
        TraitAPI.addPhysicalTrait(mob, "sel_body");
        BindingVowAPI.addVow(mob, "Bond");
        BindingVowAPI.addVow(mob, "Solo");
        BindingVowAPI.addVow(partner, "Bond");
        mutual(mob, "Bond", partner.m_20148_());
        // Modifier state is a plain string under MODIFIERS_TAG; that key is absent from the
        // expected data below.
        mob.getPersistentData().m_128359_(ModifierSystem.MODIFIERS_TAG, "state");

        run("run Selected @e[type=selmob]");
        assertEquals(List.of("Selmob [][]", "second"), seen);
        // Trait lists remain as empty tags, previous lists included, and vows.active is empty. No
        // mutual or modifier key remains.
        assertEquals("{jjclibrary.traits.active:[],jjclibrary.traits.previous:[],jjclibrary.physical_traits.active:[],"
                + "jjclibrary.physical_traits.previous:[],jjclibrary.vows.active:[]}", mob.getPersistentData().toString());
        // Ticks aside, each hook saw one add and then one remove, so the clear runs the remove
        // hooks.
        assertEquals(List.of("add", "remove"), trait.calls.stream().filter(c -> !c.equals("tick")).toList());
        assertEquals(List.of("add", "remove"), body.calls.stream().filter(c -> !c.equals("tick")).toList());
        // The mutual Bond vow is also removed from the partner.
        assertTrue(BindingVowAPI.getActiveVowIds(partner).isEmpty());

        run("object selrock");
        assertFalse(run("run Selected @e[type=selrock]").contains("second"));
    }

    @Test
    void permissionsGrantHostTagsAndTheCapturedEntityIsCleared() throws Exception {
        run("mob permmob combat_type");
        String before = run("run AIActive @e[type=permmob]");
        // permmob was spawned with combat_type, so it reports true while can_use_simple_domain
        // starts false.
        assertTrue(before.contains("Permmob jujutsucraft:can_use_simple_domain = false"));
        assertTrue(before.contains("Permmob jujutsucraft:combat_type = true"));

        run("data @e[type=permmob] bool can_use_simple_domain true");
        run("data @e[type=permmob] bool cant_barrage_attack true");
        run("data @e[type=permmob] bool can_use_reverse_cursed_technique_output true");
        // Setting the entity's bool data changes what the procedures report.
        assertTrue(run("run AIActive @e[type=permmob]").contains("Permmob jujutsucraft:can_use_simple_domain = true"));
        String attack = run("run CalculateAttack @e[type=permmob]");
        assertTrue(attack.contains("Permmob jujutsucraft:cant_barrage_attack = true"));
        // speed_attackable was never set, so it reports false.
        assertTrue(attack.contains("Permmob jujutsucraft:speed_attackable = false"));
        assertTrue(run("run AIActive2 @e[type=permmob]").contains("jujutsucraft:can_use_reverse_cursed_technique_output = true"));

        var field = MixinAIActiveProcedure.class.getDeclaredField("LAST_CHECKED_ENTITY");
        field.setAccessible(true);
        // Reflection reads the private static ThreadLocal; after the procedures return, it must
        // hold nothing for this thread.
        assertNull(((ThreadLocal<?>) field.get(null)).get());
    }
}
