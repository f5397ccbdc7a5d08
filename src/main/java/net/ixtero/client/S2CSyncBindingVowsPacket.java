/*
 * Server-to-client vow sync. The server builds it from an entity id and the id list, encode writes
 * both, the buffer constructor reads them back on the client, and handle overwrites the client
 * entity's stored list.
 */
package net.ixtero.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.ellazo.vow.BindingVowAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends an entity's full vow list to clients, replacing the stored list.
 */
public class S2CSyncBindingVowsPacket {
    private final int entityId;
    private final List<String> vows;

    public S2CSyncBindingVowsPacket(int entityId, List<String> vows) {
        this.entityId = entityId;
        this.vows = vows;
    }

    /**
     * The read order must match encode: the int entity id, the int count, then that many strings.
     */
    public S2CSyncBindingVowsPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        int size = buf.readInt();
        this.vows = new ArrayList<>(size);
        for (int i = 0; i < size; i++) this.vows.add(buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeInt(this.vows.size());
        for (String vow : this.vows) buf.m_130070_(vow);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Runs on the main thread and only on the client dist. If the client level is absent, or
        // the id resolves to no LivingEntity, the update is dropped.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ != null) {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(this.entityId);
                if (entity instanceof LivingEntity living) {
                    // A fresh list replaces the old one rather than merging into it, so vows
                    // removed on the server also vanish here.
                    ListTag listTag = new ListTag();
                    for (String vow : this.vows) listTag.add(StringTag.m_129297_(vow));
                    living.getPersistentData().m_128365_(BindingVowAPI.VOWS_TAG, listTag);
                }
            }
        }));
        context.setPacketHandled(true);
        return true;
    }
}
