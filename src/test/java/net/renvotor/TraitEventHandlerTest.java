/*
 * Tests the trait lifecycle around ticks, hurting, player respawn, login and tracking, and the
 * Forge events fired for each change. Probe and PhysicalProbe collect hook names in calls. Each
 * test therefore registers its own ids and compares those lists after driving the world with
 * run(...). Listener shows that a cancelled TraitEvent stops the change it announces.
 */
package net.renvotor;

import static net.ellazo.StandIn.client;
import static net.ellazo.StandIn.entity;
import static net.ellazo.StandIn.mob;
import static net.ellazo.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.ellazo.StandIn.PhysicalProbe;
import net.ellazo.StandIn.Probe;
import net.ellazo.trait.TraitAPI;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

class TraitEventHandlerTest {

    /**
     * Records each event for an Evt id as "event subclass, entity name, id". It cancels every
     * event for Evt_Blocked, but only Remove events for Evt_Kept.
     */
    public static class Listener {
        final List<String> heard = new ArrayList<>();

        @SubscribeEvent
        public void on(TraitEvent event) {
            // The listener is never unregistered, so ids from other tests are filtered out here.
            if (!event.getTraitId().startsWith("Evt")) return;
            heard.add(event.getClass().getSimpleName() + " " + event.getEntity().m_7755_().getString() + " " + event.getTraitId());
            // && binds before ||, so the Evt_Kept check applies only to removal.
            event.setCanceled(event.getTraitId().equals("Evt_Blocked") || event.getTraitId().equals("Evt_Kept") && event instanceof TraitEvent.Remove);
        }
    }

    private static String data(Entity entity) { return entity.getPersistentData().toString(); }

    @Test
    void listsEditedOutsideTheApiGetLifecycleHooksOnTheNextTick() {
        Probe life = new Probe("Life_A");
        PhysicalProbe body = new PhysicalProbe("Life_Body");
        TraitRegistry.registerTrait(life);
        PhysicalTraitRegistry.registerPhysicalTrait(body);
        LivingEntity mob = mob("lifemob");

        run("data @e[type=lifemob] set " + TraitAPI.TRAITS_TAG + " Life_A");
        run("data @e[type=lifemob] set " + TraitAPI.PHYSICAL_TRAITS_TAG + " Life_Body");
        // Writing the tags with data, bypassing TraitAPI, still starts the hooks. Life_A gets add
        // and tick on the first run and another tick on the second; Life_Body, written on the
        // second run, gets add and one tick.
        assertEquals(List.of("add", "tick", "tick"), life.calls);
        assertEquals(List.of("add", "tick"), body.calls);
        assertTrue(data(client(mob)).contains("jjclibrary.traits.active:[\"Life_A\"]"));

        run("data @e[type=lifemob] remove " + TraitAPI.TRAITS_TAG);
        // Deleting the tag brings one remove hook, and the client copy is synced to an empty list.
        assertEquals(List.of("add", "tick", "tick", "remove"), life.calls);
        assertTrue(data(client(mob)).contains("jjclibrary.traits.active:[]"));
    }

    @Test
    void hurtRunsVictimHooksThenAttackerHooksOnceEach() {
        Probe shared = new Probe("Hurt_Shared");
        PhysicalProbe both = new PhysicalProbe("Hurt_Both");
        TraitRegistry.registerTrait(shared);
        PhysicalTraitRegistry.registerPhysicalTrait(both);
        TraitAPI.addTrait(mob("hurtvictim"), "hurt_shared");
        LivingEntity attacker = mob("hurtattacker");
        TraitAPI.addTrait(attacker, "hurt_shared");
        TraitAPI.addTrait(attacker, "hurt_both");
        // Drops the add calls so only the hurt is traced.
        shared.calls.clear();
        both.calls.clear();

        assertTrue(run("hurt @e[type=hurtvictim] 4 @e[type=hurtattacker]").contains("[host] Hurtvictim hurt: 4.0"));
        // Hurt_Shared sits on both mobs, so it gets the victim's hurt hook, then the attacker's
        // attack hook, then one tick per mob. Hurt_Both is only on the attacker, so it gets attack
        // and one tick.
        assertEquals(List.of("hurt", "attack", "tick", "tick"), shared.calls);
        assertEquals(List.of("attack", "tick"), both.calls);
    }

    @Test
    void playersKeepAndReceiveTheirListsOnRespawnLoginAndTracking() {
        TraitRegistry.registerTrait(new Probe("Keep_A"));
        PhysicalTraitRegistry.registerPhysicalTrait(new PhysicalProbe("Keep_Body"));
        // Joining sends the trait sync, #8 in the channel's order, even for an empty list.
        assertTrue(run("join Keeper").contains("[net] #8 S2CSyncTraitsPacket -> Keeper"));
        assertTrue(data(client(entity("Keeper"))).contains("jjclibrary.traits.active:[]"));
        run("/trait add Keeper keep_a");
        run("/physical_trait add Keeper keep_body");
        String before = data(entity("Keeper"));

        run("respawn Keeper");
        Entity respawned = entity("Keeper");
        assertEquals(before, data(respawned));
        // The server copy holds four jjclibrary keys, and respawn keeps all of them. The client
        // copy below gets only the two active lists.
        assertEquals(4, before.split("jjclibrary\\.").length - 1);
        assertEquals("{jjclibrary.traits.active:[\"Keep_A\"],jjclibrary.physical_traits.active:[\"Keep_Body\"]}", data(client(respawned)));

        client(respawned).getPersistentData().m_128365_(TraitAPI.TRAITS_TAG, new ListTag());
        run("join Watcher");
        // The client list is emptied by hand, and another player joining must bring Keeper's list
        // back.
        assertTrue(data(client(respawned)).contains("jjclibrary.traits.active:[\"Keep_A\"]"));
    }

    @Test
    void listenersHearEachChangeAndACancelStopsIt() {
        Listener listener = new Listener();
        MinecraftForge.EVENT_BUS.register(listener);
        List<String> heard = listener.heard;
        TraitRegistry.registerTrait(new Probe("Evt_A"));
        TraitRegistry.registerTrait(new Probe("Evt_Blocked"));
        TraitRegistry.registerTrait(new Probe("Evt_Kept"));
        PhysicalTraitRegistry.registerPhysicalTrait(new PhysicalProbe("Evt_Body"));
        LivingEntity mob = mob("evtmob");

        assertTrue(TraitAPI.addTrait(mob, "evt_a"));
        assertTrue(TraitAPI.removeTrait(mob, "Evt_A"));
        assertTrue(TraitAPI.addPhysicalTrait(mob, "evt_body"));
        assertTrue(TraitAPI.removePhysicalTrait(mob, "Evt_Body"));
        // Lower-case ids reach listeners in their registered spelling, with one event of the
        // matching subclass per change.
        assertEquals(List.of("Add Evtmob Evt_A", "Remove Evtmob Evt_A", "PhysicalAdd Evtmob Evt_Body", "PhysicalRemove Evtmob Evt_Body"), heard);

        String out = run("/trait add @e[type=evtmob] evt_blocked");
        // A cancelled add makes the command return 0 without a console reply.
        assertTrue(out.contains("-> 0") && !out.contains("[console]"), out);
        assertFalse(TraitAPI.hasTrait(mob, "Evt_Blocked"));

        TraitAPI.addTrait(mob, "Evt_Kept");
        // The add of Evt_Kept goes through, but its removal is cancelled, so removeTrait returns
        // false and the trait stays.
        assertFalse(TraitAPI.removeTrait(mob, "Evt_Kept"));
        assertTrue(TraitAPI.hasTrait(mob, "Evt_Kept"));
    }
}
