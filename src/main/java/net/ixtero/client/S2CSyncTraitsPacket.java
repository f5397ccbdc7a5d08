/*
 * Sends an entity's trait ids from the server to the client, which stores them in that entity's
 * persistent data under TraitAPI.TRAITS_TAG as a list of string tags. The wire layout is the
 * entity id, then a count, then each entry in order, and it matches S2CSyncPhysicalTraitsPacket
 * except for the tag that gets written.
 */
package net.ixtero.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.ellazo.trait.TraitAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncTraitsPacket {
    private final int entityId;
    private final List<String> traits;

    public S2CSyncTraitsPacket(int entityId, List<String> traits) {
        this.entityId = entityId;
        // The list is stored without copying, so it must not change between construction and
        // encoding.
        this.traits = traits;
    }

    public S2CSyncTraitsPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        // The decoder reads exactly as many entries as the count says, so a count of 0 produces an
        // empty list.
        int size = buf.readInt();
        this.traits = new ArrayList<>(size);
        for (int i = 0; i < size; i++) this.traits.add(buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeInt(this.traits.size());
        for (String trait : this.traits) buf.m_130070_(trait);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued onto the client main thread, and DistExecutor limits it to the client
        // side.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ != null) {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(this.entityId);
                // Entities that are missing or are not living entities are skipped without any
                // error.
                if (entity instanceof LivingEntity living) {
                    ListTag listTag = new ListTag();
                    for (String trait : this.traits) listTag.add(StringTag.m_129297_(trait));
                    // The whole list under the tag is overwritten, not merged, so traits the
                    // server has removed also disappear on the client.
                    living.getPersistentData().m_128365_(TraitAPI.TRAITS_TAG, listTag);
                }
            }
        }));
        context.setPacketHandled(true);
        return true;
    }
}
