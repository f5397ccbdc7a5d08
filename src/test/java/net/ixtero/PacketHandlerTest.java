/*
 * Checks the packet channel in two ways: it captures what the channel prints to standard output,
 * and it reads the client copy of each entity's persistent data through client(...). The first
 * test sends one packet of each of thirteen types and expects the printed lines in send order,
 * numbered from 0. Client-to-server packets must be routed to server and the rest to the player
 * Dev. The other tests push trait lists and vow changes through PacketHandler or BindingVowAPI,
 * then compare the server entity's data with its client copy.
 */
package net.ixtero;

import static net.ellazo.StandIn.client;
import static net.ellazo.StandIn.entity;
import static net.ellazo.StandIn.mob;
import static net.ellazo.StandIn.mutual;
import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.ellazo.vow.BindingVowAPI;
import net.ixtero.client.*;
import net.ixtero.server.*;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

class PacketHandlerTest {
    /**
     * One player shared by the tests in this class; the routing test sends to it and the vow test
     * forms and renounces vows as it.
     */
    private static final ServerPlayer DEV = (ServerPlayer) entity("Dev");

    /** What the channel prints while the messages are sent. */
    private static String sent(Runnable sending) {
        // Swaps System.out for a buffer with autoflush and runs the sends. The original stream is
        // restored in finally, so a failing send still leaves standard output working for later
        // tests.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            sending.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    void thirteenMessagesTakeTheirIndexInRegistrationOrder() {
        FriendlyByteBuf empty = new FriendlyByteBuf(Unpooled.buffer());
        String out = sent(() -> {
            PacketHandler.sendToServer(new SelectTechniquePacket(empty));
            PacketHandler.sendToServer(new OpenLibraryMenuPacket(empty));
            PacketHandler.sendToServer(new OpenJJCMenuPacket(empty));
            PacketHandler.sendToPlayer(new S2CAnimatedTitlePacket(empty), DEV);
            PacketHandler.sendToPlayer(new S2CSyncMobStatPacket(empty), DEV);
            PacketHandler.sendToPlayer(new S2CMangaBubblePacket(empty), DEV);
            PacketHandler.sendToPlayer(new S2CSyncBindingVowsPacket(DEV.m_19879_(), List.of()), DEV);
            PacketHandler.sendToPlayer(new S2CSyncDisabledVowsPacket(empty), DEV);
            PacketHandler.sendToTrackingAndSelf(new S2CSyncTraitsPacket(DEV.m_19879_(), List.of()), DEV);
            PacketHandler.sendToTrackingAndSelf(new S2CSyncPhysicalTraitsPacket(DEV.m_19879_(), List.of()), DEV);
            PacketHandler.sendToServer(new C2SRenounceVowPacket("none"));
            PacketHandler.sendToServer(new C2SFormVowPacket(""));
            PacketHandler.sendToServer(new C2SRespondVowProposalPacket(empty));
        });
        // Keeps only the routing lines, which end in their target; anything else the handlers
        // print is dropped.
        List<String> lines = out.lines().filter(l -> l.endsWith("-> server") || l.endsWith("-> Dev")).toList();
        // The whole capture is the failure message, so a wrong count shows every printed line.
        assertEquals(13, lines.size(), out);
        String[] names = {"SelectTechniquePacket", "OpenLibraryMenuPacket", "OpenJJCMenuPacket", "S2CAnimatedTitlePacket",
                "S2CSyncMobStatPacket", "S2CMangaBubblePacket", "S2CSyncBindingVowsPacket", "S2CSyncDisabledVowsPacket",
                "S2CSyncTraitsPacket", "S2CSyncPhysicalTraitsPacket", "C2SRenounceVowPacket", "C2SFormVowPacket",
                "C2SRespondVowProposalPacket"};
        for (int i = 0; i < 13; i++) {
            // The target is server for the first three packets, which have no C2S prefix, and for
            // any C2S packet; otherwise it is Dev. For example, i = 3 names
            // S2CAnimatedTitlePacket, which has no C2S and is not below 3, so the expected line is
            // "[net] #3 S2CAnimatedTitlePacket -> Dev".
            assertEquals("[net] #" + i + " " + names[i] + " -> " + (lines.get(i).contains("C2S") || i < 3 ? "server" : "Dev"), lines.get(i));
        }
    }

    @Test
    void traitListsReachTheClientCopyAndUnknownIdsAreIgnored() {
        LivingEntity mob = mob("syncmob");
        PacketHandler.sendToTrackingAndSelf(new S2CSyncTraitsPacket(mob.m_19879_(), List.of("X", "Y")), mob);
        PacketHandler.sendToTrackingAndSelf(new S2CSyncPhysicalTraitsPacket(mob.m_19879_(), List.of("Z")), mob);
        // Id 999_999 names no entity here, so this list must reach no client copy; the expected
        // data below has no Lost.
        PacketHandler.sendToTrackingAndSelf(new S2CSyncTraitsPacket(999_999, List.of("Lost")), mob);

        // The client copy holds both lists under their jjclibrary keys, while the server mob's own
        // data stays empty, so these packets write only the client side.
        assertEquals("{jjclibrary.traits.active:[\"X\", \"Y\"],jjclibrary.physical_traits.active:[\"Z\"]}",
                client(mob).getPersistentData().toString());
        assertTrue(mob.getPersistentData().toString().equals("{}"));
    }

    @Test
    void vowsAreFormedAndRenouncedThroughTheChannelAndSynced() {
        PacketHandler.sendToServer(new C2SFormVowPacket("Oath"));
        PacketHandler.sendToServer(new C2SFormVowPacket("Pact"));
        // OATH is not added again, and the list keeps Oath once, so vow ids compare without regard
        // to case; the renounce of oath below relies on the same rule.
        PacketHandler.sendToServer(new C2SFormVowPacket("OATH"));
        assertEquals(List.of("Oath", "Pact"), BindingVowAPI.getActiveVowIds(DEV));
        // Forming a vow through the channel also syncs the vow list to Dev's client copy.
        assertEquals(List.of("Oath", "Pact"), BindingVowAPI.getActiveVowIds(client(DEV)));

        PacketHandler.sendToServer(new C2SRenounceVowPacket("oath"));
        assertEquals(List.of("Pact"), BindingVowAPI.getActiveVowIds(DEV));
        assertEquals(List.of("Pact"), BindingVowAPI.getActiveVowIds(client(DEV)));
        // Once the vow is gone, removeVow returns false.
        assertFalse(BindingVowAPI.removeVow(DEV, "oath"));
        // Leaves the shared player Dev with no active vows.
        BindingVowAPI.removeVow(DEV, "pact");
    }

    @Test
    void nullifyingMutualVowsReachesTheLoadedPartner() {
        LivingEntity a = mob("vowa");
        LivingEntity b = mob("vowb");
        BindingVowAPI.addVow(a, "Shared");
        BindingVowAPI.addVow(b, "Shared");
        BindingVowAPI.addVow(b, "Own");
        mutual(a, "Shared", b.m_20148_());
        mutual(b, "Shared", a.m_20148_());
        // A link to a random UUID names no loaded entity; b's mutual list still holds one entry
        // afterwards.
        mutual(b, "Other", UUID.randomUUID());

        BindingVowAPI.nullifyMutualVows(a);
        // Nullifying from a's side strips Shared from b and from b's client copy. It leaves b's
        // Own vow and its unrelated link, drops a's mutual tag, and keeps a's own Shared vow.
        assertEquals(List.of("Own"), BindingVowAPI.getActiveVowIds(b));
        assertEquals(List.of("Own"), BindingVowAPI.getActiveVowIds(client(b)));
        assertEquals(1, b.getPersistentData().m_128437_(BindingVowAPI.MUTUAL_VOWS_TAG, 10).size());
        assertFalse(a.getPersistentData().m_128441_(BindingVowAPI.MUTUAL_VOWS_TAG));
        assertEquals(List.of("Shared"), BindingVowAPI.getActiveVowIds(a));
    }
}
