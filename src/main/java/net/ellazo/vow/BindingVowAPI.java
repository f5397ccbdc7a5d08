/*
 * Manages an entity's binding vows on the server. addVow and removeVow edit the stored id list,
 * and on a change they write it back under VOWS_TAG and push the whole list to clients through
 * syncVows. nullifyMutualVows unpicks mutual links from both sides. Reads always go to the
 * persistent data, so there is no cache to keep in step.
 */
package net.ellazo.vow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.ixtero.PacketHandler;
import net.ixtero.client.S2CSyncBindingVowsPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Vow ids live in the entity's persistent data as a list of strings, matched case-insensitively.
 * A mutual vow is also an entry naming the vow and the partner's UUID.
 */
public class BindingVowAPI {

    public static final String VOWS_TAG = "jjclibrary.vows.active";
    public static final String MUTUAL_VOWS_TAG = "jjclibrary.vows.mutual";

    /**
     * Builds a new ArrayList, so callers can change the result without touching the stored list.
     */
    public static List<String> getActiveVowIds(LivingEntity entity) {
        List<String> result = new ArrayList<>();
        ListTag list = entity.getPersistentData().m_128437_(VOWS_TAG, 8);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean addVow(LivingEntity entity, String vowId) {
        // A null entity, a null id and an empty id are refused at once. A case-insensitive
        // duplicate also returns false without a sync, so "Oath" and "oath" cannot both be held.
        if (entity == null || vowId == null || vowId.isEmpty()) return false;
        ListTag list = entity.getPersistentData().m_128437_(VOWS_TAG, 8);
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equalsIgnoreCase(vowId)) return false;
        }
        list.add(StringTag.m_129297_(vowId));
        entity.getPersistentData().m_128365_(VOWS_TAG, list);
        syncVows(entity);
        return true;
    }

    /**
     * Removes the first case-insensitive match only.
     */
    public static boolean removeVow(LivingEntity entity, String vowId) {
        // When nothing matches, this returns false and sends no sync, which is why a renounce of
        // an unknown id does nothing.
        if (entity == null || vowId == null) return false;
        ListTag list = entity.getPersistentData().m_128437_(VOWS_TAG, 8);
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equalsIgnoreCase(vowId)) {
                list.remove(i);
                entity.getPersistentData().m_128365_(VOWS_TAG, list);
                syncVows(entity);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes each mutual vow off its loaded partner, vow and back entry, then drops this entity's
     * mutual entries. Its own vow ids stay for the caller to remove.
     */
    public static void nullifyMutualVows(LivingEntity entity) {
        // Returns at once unless m_9236_() is a ServerLevel, which also leaves the mutual entries
        // in place.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        ListTag mutual = entity.getPersistentData().m_128437_(MUTUAL_VOWS_TAG, 10);
        for (int i = 0; i < mutual.size(); i++) {
            CompoundTag vow = mutual.m_128728_(i);
            // A partner that the level lookup does not return as a LivingEntity is skipped, but
            // this entity's entry for it is still dropped below.
            if (vow.m_128441_("partner") && level.m_8791_(vow.m_128342_("partner")) instanceof LivingEntity partner) {
                removeVow(partner, vow.m_128461_("vow"));
                // Clears every entry on the partner that names this entity's UUID, not only the
                // one for this vow.
                dropMutualEntries(partner, entity.m_20148_());
            }
        }
        entity.getPersistentData().m_128473_(MUTUAL_VOWS_TAG);
    }

    private static void dropMutualEntries(Entity entity, UUID partner) {
        ListTag kept = new ListTag();
        ListTag mutual = entity.getPersistentData().m_128437_(MUTUAL_VOWS_TAG, 10);
        for (int i = 0; i < mutual.size(); i++) {
            CompoundTag vow = mutual.m_128728_(i);
            if (!vow.m_128441_("partner") || !vow.m_128342_("partner").equals(partner)) kept.add(vow);
        }
        entity.getPersistentData().m_128365_(MUTUAL_VOWS_TAG, kept);
    }

    private static void syncVows(LivingEntity entity) {
        // Skipped when m_5776_() is true. Otherwise the list goes to tracking players and the
        // entity itself, keyed by m_19879_() so the client packet can find the entity.
        if (entity.m_9236_().m_5776_()) return;
        PacketHandler.sendToTrackingAndSelf(new S2CSyncBindingVowsPacket(entity.m_19879_(), getActiveVowIds(entity)), entity);
    }
}
