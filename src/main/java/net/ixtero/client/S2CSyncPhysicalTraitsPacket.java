/*
 * Sends an entity's physical trait ids from the server to the client, which stores them in that
 * entity's persistent data under TraitAPI.PHYSICAL_TRAITS_TAG as a list of string tags. On the
 * wire the message is the entity id, then a count, then each entry in list order, and the decoding
 * constructor must read the fields in exactly the order encode writes them.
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

public class S2CSyncPhysicalTraitsPacket {
    private final int entityId;
    private final List<String> physicalTraits;

    public S2CSyncPhysicalTraitsPacket(int entityId, List<String> physicalTraits) {
        this.entityId = entityId;
        // The list is kept by reference, so any changes the caller makes before encoding are what
        // gets sent.
        this.physicalTraits = physicalTraits;
    }

    public S2CSyncPhysicalTraitsPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        // The count comes before the entries. For example, a list of two ids is written as the
        // entity id, then 2, then the two entries.
        int size = buf.readInt();
        this.physicalTraits = new ArrayList<>(size);
        for (int i = 0; i < size; i++) this.physicalTraits.add(buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeInt(this.physicalTraits.size());
        for (String trait : this.physicalTraits) buf.m_130070_(trait);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor runs the body only on the client, which keeps the client-side Minecraft
        // access out of dedicated-server code.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // If no level is loaded, or the id does not resolve to a LivingEntity, the update is
            // dropped without any error.
            if (Minecraft.m_91087_().f_91073_ != null) {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(this.entityId);
                if (entity instanceof LivingEntity living) {
                    ListTag listTag = new ListTag();
                    for (String trait : this.physicalTraits) listTag.add(StringTag.m_129297_(trait));
                    // The new list replaces whatever was stored under the tag, so the client ends
                    // up with exactly the server's list, even when that list is empty.
                    living.getPersistentData().m_128365_(TraitAPI.PHYSICAL_TRAITS_TAG, listTag);
                }
            }
        }));
        // The packet is marked handled as soon as the work is queued, before the work itself runs.
        context.setPacketHandled(true);
        return true;
    }
}
