/*
 * Client-to-server request to take a vow. The id travels as one string, and handle adds it to the
 * sender on the main thread.
 */
package net.ixtero.server;

import java.util.function.Supplier;

import net.ellazo.vow.BindingVowAPI;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The client forms a vow by id; the server applies it to the sending player.
 */
public class C2SFormVowPacket {
    private final String vowId;

    public C2SFormVowPacket(String vowId) {
        this.vowId = vowId;
    }

    public C2SFormVowPacket(FriendlyByteBuf buf) {
        this.vowId = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(this.vowId);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sender there is no player to bind. addVow's own checks drop empty or
            // duplicate ids, and a successful add syncs the list back.
            if (player != null) BindingVowAPI.addVow(player, this.vowId);
        });
        context.setPacketHandled(true);
        return true;
    }
}
