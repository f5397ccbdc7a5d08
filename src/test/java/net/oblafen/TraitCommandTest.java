/*
 * Drives the trait and physical trait commands as text through run(...) and checks the printed
 * replies, each ending in "-> " and the command's result. Each command exists as /trait or
 * /physical_trait and also under /jjclib. Add and remove match ids regardless of case, but replies
 * echo the id as typed. The last test covers refusals: unknown ids, duplicates, empty selectors,
 * non-living targets and a player without operator rights.
 */
package net.oblafen;

import static net.ellazo.StandIn.mob;
import static net.ellazo.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.ellazo.StandIn.PhysicalProbe;
import net.ellazo.StandIn.Probe;
import net.ellazo.trait.TraitAPI;
import net.minecraft.world.entity.LivingEntity;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;
import standin.StandInServer;

class TraitCommandTest {

    @Test
    void traitCommandsGrantListRemoveAndClear() {
        TraitRegistry.registerTrait(new Probe("Cmd_Swift"));
        TraitRegistry.registerTrait(new Probe("Cmd_Keen"));
        LivingEntity mob = mob("cmdmob");

        // The selector picks the mob spawned above, and the reply names it Cmdmob with a capital
        // letter.
        assertTrue(run("/jjclib trait add @e[type=cmdmob] Cmd_Swift").contains("[console] Granted trait Cmd_Swift to Cmdmob\n-> 1"));
        String toDev = run("/trait add Dev cmd_keen");
        // A player target also gets a chat message with the id as typed, wrapped in § colour
        // codes.
        assertTrue(toDev.contains("[to Dev] You have been granted the §ecmd_keen §ftrait.\n-> 1"), toDev);
        run("/trait add @e[type=cmdmob] Cmd_Keen");
        // The list keeps grant order and returns the count, here 2.
        assertTrue(run("/trait list @e[type=cmdmob]").contains("[console] Active traits for Cmdmob: Cmd_Swift, Cmd_Keen\n-> 2"));
        // The partial cmd_ matches registered ids regardless of case.
        assertTrue(run("complete /trait add Dev cmd_").contains("completions: [Cmd_Swift, Cmd_Keen]"));
        assertTrue(run("complete /jjclib tr").contains("completions: [trait]"));

        // CMD_SWIFT removes Cmd_Swift; the reply repeats CMD_SWIFT.
        assertTrue(run("/trait remove @e[type=cmdmob] CMD_SWIFT").contains("[console] Removed trait CMD_SWIFT from Cmdmob\n-> 1"));
        // Clear returns the number of entities cleared, here the one mob.
        assertTrue(run("/jjclib trait clear @e[type=cmdmob]").contains("[console] Cleared traits for 1 entities.\n-> 1"));
        // An empty list returns 0.
        assertTrue(run("/trait list @e[type=cmdmob]").contains("[console] Cmdmob has no active traits.\n-> 0"));
        assertTrue(TraitAPI.getActiveTraitIds(mob).isEmpty());

        run("op Dev");
        // With no target, the command acts on the player running it, once that player is an
        // operator.
        assertTrue(run("as Dev /trait clear").contains("[Dev] Cleared traits for Dev\n-> 1"));
        assertTrue(run("as Dev /trait list").contains("[Dev] Dev has no active traits."));
    }

    @Test
    void physicalTraitCommandsGrantListRemoveAndClear() {
        PhysicalTraitRegistry.registerPhysicalTrait(new PhysicalProbe("Cmd_Dense"));
        LivingEntity mob = mob("cmdphys");

        // cmd_dense grants the trait registered as Cmd_Dense, and list shows it in its registered
        // spelling.
        assertTrue(run("/jjclib physical_trait add @e[type=cmdphys] cmd_dense").contains("[console] Granted physical trait cmd_dense to Cmdphys\n-> 1"));
        assertTrue(run("/physical_trait list @e[type=cmdphys]").contains("[console] Active physical traits for Cmdphys: Cmd_Dense\n-> 1"));
        assertTrue(run("complete /physical_trait add @e[type=cmdphys] cmd_d").contains("completions: [Cmd_Dense]"));
        assertTrue(run("/physical_trait remove @e[type=cmdphys] cmd_dense").contains("[console] Removed physical trait cmd_dense from Cmdphys\n-> 1"));
        // A second remove fails with an error that names the typed id.
        assertTrue(run("/physical_trait remove @e[type=cmdphys] cmd_dense").contains("[console] error: Cmdphys does not have physical trait: cmd_dense\n"));
        run("/physical_trait add @e[type=cmdphys] cmd_dense");
        assertTrue(run("/physical_trait clear @e[type=cmdphys]").contains("[console] Cleared physical traits for 1 entities.\n-> 1"));
        assertTrue(TraitAPI.getActivePhysicalTraitIds(mob).isEmpty());
        assertTrue(run("/physical_trait add @e[type=cmdphys] cmd_missing").contains("error: Unknown Physical Trait ID: cmd_missing"));
    }

    @Test
    void commandsRefuseWhatTheCodeRefuses() {
        TraitRegistry.registerTrait(new Probe("Cmd_Once"));
        mob("cmdrule");
        run("join Guest");
        // Guest was never made an operator, so both roots are hidden and parse as an unknown
        // command.
        assertTrue(run("as Guest /trait list").contains("error: Unknown or incomplete command"));
        assertTrue(run("as Guest /jjclib trait list").contains("error: Unknown or incomplete command"));

        assertTrue(run("/trait add @e[type=cmdrule] nope").contains("[console] error: Unknown Trait ID: nope\n-> 0"));
        run("/trait add @e[type=cmdrule] cmd_once");
        // The duplicate check ignores case: CMD_ONCE counts as the cmd_once granted above.
        assertTrue(run("/trait add @e[type=cmdrule] CMD_ONCE").contains("[console] error: Cmdrule already has this trait.\n-> 0"));
        assertTrue(run("/trait remove @e[type=cmdrule] nope").contains("[console] error: Cmdrule does not have trait: nope\n-> 0"));
        // A selector that matches nothing fails before any trait code runs.
        assertTrue(run("/trait add @e[type=nothing] cmd_once").contains("error: No entity was found"));

        run("object cmdrock");
        // Add and list both return 0 for cmdrock.
        assertTrue(run("/trait add @e[type=cmdrock] cmd_once").contains("-> 0"));
        assertTrue(run("/trait list @e[type=cmdrock]").contains("-> 0"));
        long living = StandInServer.level.entities.values().stream().filter(e -> e instanceof LivingEntity).count();
        // The expected count covers only LivingEntity instances in the level, so the clear over @e
        // counts no other entity.
        assertTrue(run("/trait clear @e").contains("Cleared traits for " + living + " entities.\n-> " + living));
    }
}
