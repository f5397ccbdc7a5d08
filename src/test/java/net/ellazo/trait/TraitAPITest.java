/*
 * Exercises TraitAPI and the two registries against the booted server. Lookups ignore case, adds
 * and removes report a change as a boolean and fire onAdd and onRemove once each, and every change
 * reaches the client copy of the entity. The tests also pin the overlap between plain and physical
 * traits and the previous lists kept beside the active ones. Each test registers its own ids and
 * spawns its own mob type, because registrations and the server persist between tests.
 */
package net.ellazo.trait;

import static net.ellazo.StandIn.client;
import static net.ellazo.StandIn.mob;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.ellazo.StandIn.PhysicalProbe;
import net.ellazo.StandIn.Probe;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.LivingEntity;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

class TraitAPITest {

    @Test
    void registriesLookUpIdsIgnoringCaseAndListThem() {
        Probe trait = new Probe("Reg_Trait");
        PhysicalProbe physical = new PhysicalProbe("Reg_Body");
        TraitRegistry.registerTrait(trait);
        PhysicalTraitRegistry.registerPhysicalTrait(physical);

        assertSame(trait, TraitRegistry.getTrait("reg_TRAIT").orElseThrow());
        assertSame(physical, PhysicalTraitRegistry.getPhysicalTrait("REG_body").orElseThrow());
        // A physical trait can also be reached through TraitRegistry, but a plain trait is absent
        // from the physical id list.
        assertSame(physical, TraitRegistry.getTrait("reg_body").orElseThrow());
        assertTrue(TraitRegistry.getAllTraitIds().containsAll(List.of("Reg_Trait", "Reg_Body")));
        assertTrue(PhysicalTraitRegistry.getAllPhysicalTraitIds().contains("Reg_Body"));
        assertFalse(PhysicalTraitRegistry.getAllPhysicalTraitIds().contains("Reg_Trait"));
        assertTrue(TraitRegistry.getTrait("unknown_id").isEmpty());
    }

    @Test
    void traitsAreAddedListedRemovedAndClearedWithHooksAndSync() {
        Probe a = new Probe("Api_A");
        Probe b = new Probe("Api_B");
        TraitRegistry.registerTrait(a);
        TraitRegistry.registerTrait(b);
        LivingEntity mob = mob("apimob");

        assertTrue(TraitAPI.addTrait(mob, "api_a"));
        // A duplicate in another case and an unregistered id both return false without firing
        // onAdd again, so a.calls holds a single add.
        assertFalse(TraitAPI.addTrait(mob, "API_A"));
        assertFalse(TraitAPI.addTrait(mob, "api_missing"));
        assertTrue(TraitAPI.addTrait(mob, "Api_B"));
        // Ids come back in their registered spelling and in add order, not as they were typed.
        assertEquals(List.of("Api_A", "Api_B"), TraitAPI.getActiveTraitIds(mob));
        assertEquals(List.of(a, b), TraitAPI.getActiveTraits(mob));
        assertTrue(TraitAPI.hasTrait(mob, "API_a"));
        assertEquals(List.of("add"), a.calls);
        // Reading through client(mob) checks that the sync packet reached the client side.
        assertEquals(List.of("Api_A", "Api_B"), TraitAPI.getActiveTraitIds(client(mob)));

        assertTrue(TraitAPI.removeTrait(mob, "API_A"));
        assertFalse(TraitAPI.removeTrait(mob, "Api_A"));
        // onRemove fired once even though removal was attempted twice.
        assertEquals(List.of("add", "remove"), a.calls);
        assertEquals(List.of("Api_B"), TraitAPI.getActiveTraitIds(mob));

        TraitAPI.clearTraits(mob);
        // clearTraits calls onRemove on each trait still active, which here is only Api_B.
        assertEquals(List.of("add", "remove"), b.calls);
        assertTrue(TraitAPI.getActiveTraitIds(mob).isEmpty());
        assertEquals(List.of(), TraitAPI.getActiveTraitIds(client(mob)));
    }

    @Test
    void physicalTraitsAreAddedListedRemovedAndClearedWithHooksAndSync() {
        PhysicalProbe body = new PhysicalProbe("Api_Body");
        PhysicalProbe frame = new PhysicalProbe("Api_Frame");
        PhysicalTraitRegistry.registerPhysicalTrait(body);
        PhysicalTraitRegistry.registerPhysicalTrait(frame);
        LivingEntity mob = mob("apiphys");

        assertTrue(TraitAPI.addPhysicalTrait(mob, "api_body"));
        assertFalse(TraitAPI.addPhysicalTrait(mob, "API_BODY"));
        assertTrue(TraitAPI.addPhysicalTrait(mob, "api_frame"));
        assertEquals(List.of("Api_Body", "Api_Frame"), TraitAPI.getActivePhysicalTraitIds(mob));
        assertEquals(List.of(body, frame), TraitAPI.getActivePhysicalTraits(mob));
        assertTrue(TraitAPI.hasPhysicalTrait(mob, "api_body"));
        // Physical traits are kept in their own list and do not show up among plain trait ids.
        assertTrue(TraitAPI.getActiveTraitIds(mob).isEmpty());
        assertEquals(List.of("Api_Body", "Api_Frame"), TraitAPI.getActivePhysicalTraitIds(client(mob)));

        assertTrue(TraitAPI.removePhysicalTrait(mob, "API_body"));
        assertFalse(TraitAPI.removePhysicalTrait(mob, "api_body"));
        TraitAPI.clearPhysicalTraits(mob);
        // Api_Body's remove came from removePhysicalTrait and Api_Frame's from
        // clearPhysicalTraits; neither gets a second onRemove.
        assertEquals(List.of("add", "remove"), body.calls);
        assertEquals(List.of("add", "remove"), frame.calls);
        assertEquals(List.of(), TraitAPI.getActivePhysicalTraitIds(client(mob)));
    }

    @Test
    void previousListsMirrorAddsAndLoseRemovals() {
        TraitRegistry.registerTrait(new Probe("Prev_A"));
        PhysicalTraitRegistry.registerPhysicalTrait(new PhysicalProbe("Prev_Body"));
        LivingEntity mob = mob("prevmob");
        TraitAPI.addTrait(mob, "prev_a");
        // A physical id added through addTrait lands in both previous lists, while Prev_A lands
        // only in the plain one.
        TraitAPI.addTrait(mob, "prev_body");
        ListTag previous = mob.getPersistentData().m_128437_(TraitAPI.PREVIOUS_TRAITS_TAG, 8);
        assertEquals(List.of("Prev_A", "Prev_Body"), List.of(previous.m_128778_(0), previous.m_128778_(1)));
        assertEquals("Prev_Body", mob.getPersistentData().m_128437_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, 8).m_128778_(0));

        // Removing the id takes it out of both previous lists and the active physical list,
        // leaving only Prev_A in the plain previous list.
        TraitAPI.removeTrait(mob, "PREV_BODY");
        assertEquals(1, mob.getPersistentData().m_128437_(TraitAPI.PREVIOUS_TRAITS_TAG, 8).size());
        assertTrue(mob.getPersistentData().m_128437_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, 8).isEmpty());
        assertTrue(TraitAPI.getActivePhysicalTraitIds(mob).isEmpty());
    }

    @Test
    void anIdInAnOmegaTagRefusesTheAddAndIsNotReportedRemoved() {
        TraitRegistry.registerTrait(new Probe("Omega_A"));
        LivingEntity mob = mob("omegamob");
        ListTag omega = new ListTag();
        omega.add(StringTag.m_129297_("omega_a"));
        // Writes the lowercased id straight under OmegaPhysicalTraits, without going through
        // TraitAPI.
        mob.getPersistentData().m_128365_("OmegaPhysicalTraits", omega);

        // hasTrait counts that tag regardless of case, yet the add is refused and the remove
        // reports false, because the id was never in the active list.
        assertTrue(TraitAPI.hasTrait(mob, "Omega_A"));
        assertFalse(TraitAPI.addTrait(mob, "Omega_A"));
        assertFalse(TraitAPI.removeTrait(mob, "Omega_A"));
        assertTrue(TraitAPI.getActiveTraitIds(mob).isEmpty());
    }

    @Test
    void aPhysicalTraitRegisteredOnlyAsATraitIsAddedAndRemovedWithHooks() {
        PhysicalProbe fallback = new PhysicalProbe("Fallback_Body");
        TraitRegistry.registerTrait(fallback);
        LivingEntity mob = mob("fallbackmob");

        // Although it is registered only in TraitRegistry, the physical trait is still accepted by
        // addPhysicalTrait and listed under its physical id.
        assertTrue(TraitAPI.addPhysicalTrait(mob, "fallback_body"));
        assertEquals(List.of("Fallback_Body"), TraitAPI.getActivePhysicalTraitIds(mob));
        assertTrue(TraitAPI.removePhysicalTrait(mob, "fallback_body"));
        assertEquals(List.of("add", "remove"), fallback.calls);

        // Overriding getTraitId splits the ids: the trait id is Split_Trait, while the physical id
        // stays Split_Body.
        PhysicalProbe split = new PhysicalProbe("Split_Body") {
            @Override public String getTraitId() { return "Split_Trait"; }
        };
        TraitRegistry.registerTrait(split);
        // Adding by one id and removing by the other works with both removePhysicalTrait and
        // removeTrait, and each pair fires one add and one remove.
        assertTrue(TraitAPI.addPhysicalTrait(mob, "split_trait"));
        assertTrue(TraitAPI.removePhysicalTrait(mob, "SPLIT_BODY"));
        assertTrue(TraitAPI.addPhysicalTrait(mob, "split_trait"));
        assertTrue(TraitAPI.removeTrait(mob, "split_body"));
        assertEquals(List.of("add", "remove", "add", "remove"), split.calls);
    }

    @Test
    void removeTraitGivesAPhysicalOnlyTraitOneOnRemove() {
        PhysicalProbe only = new PhysicalProbe("Only_Body");
        PhysicalProbe both = new PhysicalProbe("Both_Body");
        PhysicalTraitRegistry.registerPhysicalTrait(only);
        PhysicalTraitRegistry.registerPhysicalTrait(both);
        LivingEntity mob = mob("onlymob");
        TraitAPI.addPhysicalTrait(mob, "only_body");
        TraitAPI.addTrait(mob, "both_body");

        // removeTrait also removes a trait added with addPhysicalTrait, and a physical trait added
        // with addTrait, each with exactly one onRemove.
        assertTrue(TraitAPI.removeTrait(mob, "only_body"));
        assertTrue(TraitAPI.removeTrait(mob, "both_body"));
        assertEquals(List.of("add", "remove"), only.calls);
        assertEquals(List.of("add", "remove"), both.calls);
        assertTrue(TraitAPI.getActivePhysicalTraitIds(mob).isEmpty());
    }
}
