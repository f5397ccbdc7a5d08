/*
 * Sets up one Forge SimpleChannel named jjclibrary:main and registers every message the mod
 * exchanges on it, each with a numeric discriminator, a direction, an encoder, a decoding
 * constructor and a handler. register must run before any message is sent, because the channel can
 * only encode classes it has been told about. The three static send helpers wrap the channel so
 * that callers only choose a target: the server, a single player, or an entity together with every
 * player tracking it.
 */
package net.ixtero;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.ixtero.client.S2CAnimatedTitlePacket;
import net.ixtero.client.S2CMangaBubblePacket;
import net.ixtero.client.S2CSyncBindingVowsPacket;
import net.ixtero.client.S2CSyncDisabledVowsPacket;
import net.ixtero.client.S2CSyncMobStatPacket;
import net.ixtero.client.S2CSyncPhysicalTraitsPacket;
import net.ixtero.client.S2CSyncTraitsPacket;
import net.ixtero.server.C2SFormVowPacket;
import net.ixtero.server.C2SRenounceVowPacket;
import net.ixtero.server.C2SRespondVowProposalPacket;
import net.ixtero.server.OpenJJCMenuPacket;
import net.ixtero.server.OpenLibraryMenuPacket;
import net.ixtero.server.SelectTechniquePacket;

public class PacketHandler {
    /**
     * Both sides report this string when they connect, and the two equals predicates accept a peer
     * only if its channel reports the same string.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("jjclibrary", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Discriminators come from the order of the calls below. SelectTechniquePacket gets 0,
        // OpenLibraryMenuPacket 1, OpenJJCMenuPacket 2, the seven client-bound messages 3 through
        // 9, and the three vow requests 10, 11 and 12. Client and server must build the same
        // sequence, so inserting or reordering a line shifts every later id and makes the two
        // sides disagree about what each id means.
        int id = 0;
        // PLAY_TO_SERVER marks a message that only the server decodes and handles, and
        // consumerMainThread runs handle on the main game thread instead of the network thread.
        INSTANCE.messageBuilder(SelectTechniquePacket.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(SelectTechniquePacket::encode).decoder(SelectTechniquePacket::new).consumerMainThread(SelectTechniquePacket::handle).add();
        INSTANCE.messageBuilder(OpenLibraryMenuPacket.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(OpenLibraryMenuPacket::encode).decoder(OpenLibraryMenuPacket::new).consumerMainThread(OpenLibraryMenuPacket::handle).add();
        INSTANCE.messageBuilder(OpenJJCMenuPacket.class, id++, NetworkDirection.PLAY_TO_SERVER).encoder(OpenJJCMenuPacket::encode).decoder(OpenJJCMenuPacket::new).consumerMainThread(OpenJJCMenuPacket::handle).add();
        // This is the first client-bound message and gets id 3. The client decodes it through the
        // constructor that takes a FriendlyByteBuf.
        INSTANCE.messageBuilder(S2CAnimatedTitlePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(S2CAnimatedTitlePacket::encode).decoder(S2CAnimatedTitlePacket::new).consumerMainThread(S2CAnimatedTitlePacket::handle).add();
        INSTANCE.messageBuilder(S2CSyncMobStatPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(S2CSyncMobStatPacket::encode).decoder(S2CSyncMobStatPacket::new).consumerMainThread(S2CSyncMobStatPacket::handle).add();
        INSTANCE.messageBuilder(S2CMangaBubblePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(S2CMangaBubblePacket::encode).decoder(S2CMangaBubblePacket::new).consumerMainThread(S2CMangaBubblePacket::handle).add();
        INSTANCE.messageBuilder(S2CSyncBindingVowsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(S2CSyncBindingVowsPacket::encode).decoder(S2CSyncBindingVowsPacket::new).consumerMainThread(S2CSyncBindingVowsPacket::handle).add();
        INSTANCE.messageBuilder(S2CSyncDisabledVowsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(S2CSyncDisabledVowsPacket::encode).decoder(S2CSyncDisabledVowsPacket::new).consumerMainThread(S2CSyncDisabledVowsPacket::handle).add();
        INSTANCE.messageBuilder(S2CSyncTraitsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(S2CSyncTraitsPacket::encode).decoder(S2CSyncTraitsPacket::new).consumerMainThread(S2CSyncTraitsPacket::handle).add();
        INSTANCE.messageBuilder(S2CSyncPhysicalTraitsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT).encoder(S2CSyncPhysicalTraitsPacket::encode).decoder(S2CSyncPhysicalTraitsPacket::new).consumerMainThread(S2CSyncPhysicalTraitsPacket::handle).add();
        // This is the same builder chain split over several lines, and it takes id 10.
        INSTANCE.messageBuilder(C2SRenounceVowPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SRenounceVowPacket::encode)
                .decoder(C2SRenounceVowPacket::new)
                .consumerMainThread(C2SRenounceVowPacket::handle)
                .add();
        INSTANCE.messageBuilder(C2SFormVowPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SFormVowPacket::encode)
                .decoder(C2SFormVowPacket::new)
                .consumerMainThread(C2SFormVowPacket::handle)
                .add();
        INSTANCE.messageBuilder(C2SRespondVowProposalPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SRespondVowProposalPacket::encode)
                .decoder(C2SRespondVowProposalPacket::new)
                .consumerMainThread(C2SRespondVowProposalPacket::handle)
                .add();
    }

    /**
     * The message goes to whatever server the client is connected to, so this helper is only
     * meaningful when called on the client.
     */
    public static <MSG> void sendToServer(MSG message) { INSTANCE.sendToServer(message); }
    /**
     * The supplier wraps the given player, so exactly one connection receives the message.
     */
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) { INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message); }
    /**
     * TRACKING_ENTITY_AND_SELF reaches every player tracking the entity, plus the entity itself
     * when it is a player.
     */
    public static <MSG> void sendToTrackingAndSelf(MSG message, Entity entity) { INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), message); }
}
