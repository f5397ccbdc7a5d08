/*
 * Stores an entity's traits as string lists in its persistent data and keeps clients in step with
 * them. Standard traits live in one list and physical traits in another, and each has a previous
 * list that adds and removes update alongside it. Adding or removing resolves the trait through a
 * registry, posts a cancellable Forge event, rewrites the lists, and runs the trait's onAdd or
 * onRemove hook. On the non-client side it then sends both lists out as sync packets. Lookups
 * ignore case and also read several extra tag names that this class never writes.
 */
package net.ellazo.trait;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.ellazo.modifier.IJJCGlobalModifier;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.ixtero.PacketHandler;
import net.ixtero.client.S2CSyncPhysicalTraitsPacket;
import net.ixtero.client.S2CSyncTraitsPacket;
import net.renvotor.TraitEvent;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

public class TraitAPI {

    /**
     * Tag names in the entity's persistent data. The two PREVIOUS lists get the same adds and
     * removes as their active lists, but no lookup in this class reads them.
     */
    public static final String TRAITS_TAG = "jjclibrary.traits.active";
    public static final String PREVIOUS_TRAITS_TAG = "jjclibrary.traits.previous";
    public static final String PHYSICAL_TRAITS_TAG = "jjclibrary.physical_traits.active";
    public static final String PREVIOUS_PHYSICAL_TRAITS_TAG = "jjclibrary.physical_traits.previous";


    /**
     * True if traitId appears, ignoring case, in any of six lists: the two active lists this class
     * writes and four fixed names it never writes. A null entity or a null or empty id gives
     * false. Because the physical list is checked, a trait held only as physical also counts here.
     */
    public static boolean hasTrait(LivingEntity entity, String traitId) {
        if (entity == null || traitId == null || traitId.isEmpty()) return false;
        if (hasTraitInTag(entity, TRAITS_TAG, traitId)) return true;
        if (hasTraitInTag(entity, PHYSICAL_TRAITS_TAG, traitId)) return true;
        if (hasTraitInTag(entity, "omega.traits.active", traitId)) return true;
        if (hasTraitInTag(entity, "omega.physical_traits.active", traitId)) return true;
        if (hasTraitInTag(entity, "OmegaTraits", traitId)) return true;
        if (hasTraitInTag(entity, "OmegaPhysicalTraits", traitId)) return true;
        return false;
    }

    /**
     * A missing tag, or one that fails the m_128425_ check with 9, gives false before any read.
     * Otherwise the method scans every entry with equalsIgnoreCase, so a stored "fire" matches a
     * query for "Fire".
     */
    private static boolean hasTraitInTag(LivingEntity entity, String tagName, String traitId) {
        if (!entity.getPersistentData().m_128425_(tagName, 9)) return false;
        ListTag list = entity.getPersistentData().m_128437_(tagName, 8);
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equalsIgnoreCase(traitId)) return true;
        }
        return false;
    }

    /**
     * Copies ids from the main list only, in stored order and with their stored case. It returns a
     * new mutable list, which is empty when the tag is absent.
     */
    public static List<String> getActiveTraitIds(LivingEntity entity) {
        List<String> result = new ArrayList<>();
        if (entity == null || !entity.getPersistentData().m_128425_(TRAITS_TAG, 9)) {
            return result;
        }
        ListTag list = entity.getPersistentData().m_128437_(TRAITS_TAG, 8);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /**
     * Ids that TraitRegistry cannot resolve are skipped without notice, so this list can be
     * shorter than getActiveTraitIds.
     */
    public static List<ITrait> getActiveTraits(LivingEntity entity) {
        List<ITrait> result = new ArrayList<>();
        if (entity == null) return result;
        for (String id : getActiveTraitIds(entity)) {
            TraitRegistry.getTrait(id).ifPresent(result::add);
        }
        return result;
    }

    /**
     * Only ids known to TraitRegistry can be added. It returns false and changes nothing when the
     * entity or id is null, the id is unknown, hasTrait already finds the id in any of its lists,
     * or a listener cancels TraitEvent.Add.
     */
    public static boolean addTrait(LivingEntity entity, String traitId) {
        if (entity == null || traitId == null) return false;
        ITrait trait = TraitRegistry.getTrait(traitId).orElse(null);
        if (trait == null) return false;
        if (hasTrait(entity, traitId)) return false;
        // The event and everything stored below use the registry's trait.getTraitId(), not the
        // caller's spelling.
        if (MinecraftForge.EVENT_BUS.post(new TraitEvent.Add(entity, trait.getTraitId()))) return false;

        // Rebuilds the list instead of appending: any entry equal to the id ignoring case is
        // dropped, and the id goes to the end. For example, stored [a, c] plus b gives [a, c, b].
        ListTag list = new ListTag();
        if (entity.getPersistentData().m_128425_(TRAITS_TAG, 9)) {
            ListTag existing = entity.getPersistentData().m_128437_(TRAITS_TAG, 8);
            for (int i = 0; i < existing.size(); i++) {
                if (!existing.m_128778_(i).equalsIgnoreCase(trait.getTraitId())) list.add(StringTag.m_129297_(existing.m_128778_(i)));
            }
        }
        list.add(StringTag.m_129297_(trait.getTraitId()));
        entity.getPersistentData().m_128365_(TRAITS_TAG, list);

        // The previous list is rebuilt the same way. hasTrait never reads this list, so it may
        // already hold the id, and dropping before appending keeps a single copy.
        ListTag prevList = new ListTag();
        if (entity.getPersistentData().m_128425_(PREVIOUS_TRAITS_TAG, 9)) {
            ListTag existingPrev = entity.getPersistentData().m_128437_(PREVIOUS_TRAITS_TAG, 8);
            for (int i = 0; i < existingPrev.size(); i++) {
                if (!existingPrev.m_128778_(i).equalsIgnoreCase(trait.getTraitId())) prevList.add(StringTag.m_129297_(existingPrev.m_128778_(i)));
            }
        }
        prevList.add(StringTag.m_129297_(trait.getTraitId()));
        entity.getPersistentData().m_128365_(PREVIOUS_TRAITS_TAG, prevList);

        // A trait that is also an IPhysicalTrait is written to the physical lists as well. No
        // PhysicalAdd event is posted for it and onAdd does not run a second time.
        if (trait instanceof IPhysicalTrait pt) {
            addPhysicalTraitSilent(entity, pt.getPhysicalTraitId());
        }

        // The hook runs after the data is written, so inside onAdd, hasTrait already reports the
        // trait.
        trait.onAdd(entity);
        
        // Both packets are sent because the physical lists may have changed above.
        if (!entity.m_9236_().m_5776_()) {
            syncTraits(entity);
            syncPhysicalTraits(entity);
        }
        return true;
    }

    /**
     * Removes the first case-insensitive match from the main list and, separately, from the
     * physical list. It returns true if either list changed. The Remove event is posted only when
     * hasTrait finds the id, and a cancel returns false with nothing changed.
     */
    public static boolean removeTrait(LivingEntity entity, String traitId) {
        if (entity == null || traitId == null) return false;
        if (hasTrait(entity, traitId) && MinecraftForge.EVENT_BUS.post(new TraitEvent.Remove(entity, traitId))) return false;
        boolean removedAny = false;
        
        if (entity.getPersistentData().m_128425_(TRAITS_TAG, 9)) {
            ListTag list = entity.getPersistentData().m_128437_(TRAITS_TAG, 8);
            int removeIndex = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.m_128778_(i).equalsIgnoreCase(traitId)) {
                    removeIndex = i;
                    break;
                }
            }
            // actualId keeps the stored spelling, so the registry lookup for onRemove uses it
            // rather than the caller's case. Only the first match in the previous list is removed,
            // and that list is written back even when it had no match.
            if (removeIndex != -1) {
                String actualId = list.m_128778_(removeIndex);
                list.remove(removeIndex);
                entity.getPersistentData().m_128365_(TRAITS_TAG, list);
                if (entity.getPersistentData().m_128425_(PREVIOUS_TRAITS_TAG, 9)) {
                    ListTag prevList = entity.getPersistentData().m_128437_(PREVIOUS_TRAITS_TAG, 8);
                    for (int i = 0; i < prevList.size(); i++) {
                        if (prevList.m_128778_(i).equalsIgnoreCase(traitId)) {
                            prevList.remove(i);
                            break;
                        }
                    }
                    entity.getPersistentData().m_128365_(PREVIOUS_TRAITS_TAG, prevList);
                }
                TraitRegistry.getTrait(actualId).ifPresent(t -> t.onRemove(entity));
                removedAny = true;
            }
        }

        // A trait held only in the physical list gets its onRemove here; one also held in the
        // main list already had it above.
        if (hasPhysicalTrait(entity, traitId) && removePhysicalTraitSilent(entity, traitId)) {
            if (!removedAny) getPhysicalTraitHook(traitId).ifPresent(t -> t.onRemove(entity));
            removedAny = true;
        }

        // Sync happens only when something was removed and the m_5776_ check is false. Both
        // packets go out because either list may have changed.
        if (removedAny && !entity.m_9236_().m_5776_()) {
            syncTraits(entity);
            syncPhysicalTraits(entity);
        }
        return removedAny;
    }

    /**
     * Runs each main-list id through removeTrait, so listeners can cancel single removals and
     * physical copies of those traits are removed too. Traits held only in the physical list stay.
     */
    public static void clearTraits(LivingEntity entity) {
        if (entity == null) return;
        for (String id : new ArrayList<>(getActiveTraitIds(entity))) {
            removeTrait(entity, id);
        }
    }

    /**
     * Checks the physical list and two extra physical tag names. An id found only in the main list
     * counts if TraitRegistry resolves it to an IPhysicalTrait or to a trait whose isPhysical
     * returns true.
     */
    public static boolean hasPhysicalTrait(LivingEntity entity, String traitId) {
        if (entity == null || traitId == null || traitId.isEmpty()) return false;
        if (hasTraitInTag(entity, PHYSICAL_TRAITS_TAG, traitId)) return true;
        if (hasTraitInTag(entity, "omega.physical_traits.active", traitId)) return true;
        if (hasTraitInTag(entity, "OmegaPhysicalTraits", traitId)) return true;
        if (hasTraitInTag(entity, TRAITS_TAG, traitId)) {
            ITrait t = TraitRegistry.getTrait(traitId).orElse(null);
            if (t instanceof IPhysicalTrait || (t != null && t.isPhysical())) return true;
        }
        return false;
    }

    /**
     * Reads only PHYSICAL_TRAITS_TAG. The extra tags and the main list are not included.
     */
    public static List<String> getActivePhysicalTraitIds(LivingEntity entity) {
        List<String> result = new ArrayList<>();
        if (entity == null || !entity.getPersistentData().m_128425_(PHYSICAL_TRAITS_TAG, 9)) {
            return result;
        }
        ListTag list = entity.getPersistentData().m_128437_(PHYSICAL_TRAITS_TAG, 8);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /**
     * Resolves only through PhysicalTraitRegistry. A physical id stored through the
     * standard-registry fallback in addPhysicalTrait is therefore skipped here.
     */
    public static List<IPhysicalTrait> getActivePhysicalTraits(LivingEntity entity) {
        List<IPhysicalTrait> result = new ArrayList<>();
        if (entity == null) return result;
        for (String id : getActivePhysicalTraitIds(entity)) {
            PhysicalTraitRegistry.getPhysicalTrait(id).ifPresent(result::add);
        }
        return result;
    }

    /**
     * Looks in PhysicalTraitRegistry first, then falls back to a TraitRegistry entry that
     * implements IPhysicalTrait. Only the physical lists are written, even for a trait from the
     * standard registry. It returns false on null input, an unknown id, an existing physical
     * match, or a cancelled PhysicalAdd event.
     */
    public static boolean addPhysicalTrait(LivingEntity entity, String traitId) {
        if (entity == null || traitId == null) return false;
        IPhysicalTrait trait = PhysicalTraitRegistry.getPhysicalTrait(traitId).orElse(null);
        if (trait == null) {
             ITrait standardTrait = TraitRegistry.getTrait(traitId).orElse(null);
             if (standardTrait instanceof IPhysicalTrait pt) trait = pt;
        }
        if (trait == null) return false;
        
        if (hasPhysicalTrait(entity, traitId)) return false;
        if (MinecraftForge.EVENT_BUS.post(new TraitEvent.PhysicalAdd(entity, trait.getPhysicalTraitId()))) return false;

        // Stores the trait's own physical id, which for a fallback trait may be spelled
        // differently from traitId.
        addPhysicalTraitSilent(entity, trait.getPhysicalTraitId());
        
        trait.onAdd(entity);
        
        if (!entity.m_9236_().m_5776_()) {
            syncPhysicalTraits(entity);
            syncTraits(entity); 
        }
        return true;
    }
    
    /**
     * Puts physicalTraitId at the end of the physical list and of its previous list, after
     * dropping any entry equal to it ignoring case, so each list holds one copy. For example, [x,
     * Y] plus y gives [x, y]. It posts no event, runs no hook and sends no packet; callers do
     * those.
     */
    private static void addPhysicalTraitSilent(LivingEntity entity, String physicalTraitId) {
        ListTag list = new ListTag();
        if (entity.getPersistentData().m_128425_(PHYSICAL_TRAITS_TAG, 9)) {
            ListTag existing = entity.getPersistentData().m_128437_(PHYSICAL_TRAITS_TAG, 8);
            for (int i = 0; i < existing.size(); i++) {
                if (!existing.m_128778_(i).equalsIgnoreCase(physicalTraitId)) list.add(StringTag.m_129297_(existing.m_128778_(i)));
            }
        }
        list.add(StringTag.m_129297_(physicalTraitId));
        entity.getPersistentData().m_128365_(PHYSICAL_TRAITS_TAG, list);
        
        ListTag prevList = new ListTag();
        if (entity.getPersistentData().m_128425_(PREVIOUS_PHYSICAL_TRAITS_TAG, 9)) {
            ListTag existingPrev = entity.getPersistentData().m_128437_(PREVIOUS_PHYSICAL_TRAITS_TAG, 8);
            for (int i = 0; i < existingPrev.size(); i++) {
                if (!existingPrev.m_128778_(i).equalsIgnoreCase(physicalTraitId)) prevList.add(StringTag.m_129297_(existingPrev.m_128778_(i)));
            }
        }
        prevList.add(StringTag.m_129297_(physicalTraitId));
        entity.getPersistentData().m_128365_(PREVIOUS_PHYSICAL_TRAITS_TAG, prevList);
    }

    /**
     * Like removeTrait, but only the physical lists change. An id that addTrait also put in the
     * main list stays there, and hasPhysicalTrait can then still return true for it.
     */
    public static boolean removePhysicalTrait(LivingEntity entity, String traitId) {
        if (entity == null || traitId == null) return false;
        // If hasPhysicalTrait is true only because of the main list or an extra tag, the event
        // still fires. removePhysicalTraitSilent then finds nothing, and the method returns false.
        if (hasPhysicalTrait(entity, traitId) && MinecraftForge.EVENT_BUS.post(new TraitEvent.PhysicalRemove(entity, traitId))) return false;
        boolean removed = removePhysicalTraitSilent(entity, traitId);
        if (removed) {
             // Looks up the hook by the physical id in both registries, as addPhysicalTrait does.
             getPhysicalTraitHook(traitId).ifPresent(t -> t.onRemove(entity));
             if (!entity.m_9236_().m_5776_()) {
                syncPhysicalTraits(entity);
                syncTraits(entity);
             }
             return true;
        }
        return false;
    }
    
    /**
     * Removes the first case-insensitive match from the physical list and, if that list exists,
     * from its previous list. It returns whether the active list had a match, and touches neither
     * list when it had none.
     */
    private static boolean removePhysicalTraitSilent(LivingEntity entity, String traitId) {
        if (!entity.getPersistentData().m_128425_(PHYSICAL_TRAITS_TAG, 9)) return false;
        ListTag list = entity.getPersistentData().m_128437_(PHYSICAL_TRAITS_TAG, 8);
        int removeIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equalsIgnoreCase(traitId)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1) {
            list.remove(removeIndex);
            entity.getPersistentData().m_128365_(PHYSICAL_TRAITS_TAG, list);
            if (entity.getPersistentData().m_128425_(PREVIOUS_PHYSICAL_TRAITS_TAG, 9)) {
                ListTag prevList = entity.getPersistentData().m_128437_(PREVIOUS_PHYSICAL_TRAITS_TAG, 8);
                for (int i = 0; i < prevList.size(); i++) {
                    if (prevList.m_128778_(i).equalsIgnoreCase(traitId)) {
                        prevList.remove(i);
                        break;
                    }
                }
                entity.getPersistentData().m_128365_(PREVIOUS_PHYSICAL_TRAITS_TAG, prevList);
            }
            return true;
        }
        return false;
    }

    /**
     * The trait stored under a physical id: from the physical registry, else a physical trait that
     * addPhysicalTrait took from the standard registry, whose trait id may differ.
     */
    private static Optional<ITrait> getPhysicalTraitHook(String physicalTraitId) {
        // The .<ITrait>map(t -> t) widens the Optional so or() can supply any ITrait. The fallback
        // scans every registered trait and takes the first IPhysicalTrait whose physical id
        // matches ignoring case.
        return PhysicalTraitRegistry.getPhysicalTrait(physicalTraitId).<ITrait>map(t -> t).or(() -> TraitRegistry.getAllTraits().stream()
                .filter(t -> t instanceof IPhysicalTrait pt && pt.getPhysicalTraitId().equalsIgnoreCase(physicalTraitId)).findFirst());
    }

    /**
     * Each id goes through removePhysicalTrait, so events fire and hooks run per trait. Entries in
     * the main list stay.
     */
    public static void clearPhysicalTraits(LivingEntity entity) {
        if (entity == null) return;
        for (String id : new ArrayList<>(getActivePhysicalTraitIds(entity))) {
            removePhysicalTrait(entity, id);
        }
    }

    /**
     * Main-list traits come first, followed by physical traits that contains (that is, equals)
     * does not find. The combined list is then sorted ascending by getPriority; List.sort is
     * stable, so equal priorities keep that order. If the two registries hold distinct objects for
     * one trait, both are included.
     */
    public static List<IJJCGlobalModifier> getAllActiveModifiers(LivingEntity entity) {
        List<IJJCGlobalModifier> modifiers = new ArrayList<>();
        if (entity == null) return modifiers;
        
        modifiers.addAll(getActiveTraits(entity));
        
        for (IPhysicalTrait pt : getActivePhysicalTraits(entity)) {
            if (!modifiers.contains(pt)) {
                modifiers.add(pt);
            }
        }
        modifiers.sort(Comparator.comparingInt(IJJCGlobalModifier::getPriority));
        return modifiers;
    }
    
    /**
     * Sends the whole main list, tagged with entity.m_19879_(), through
     * PacketHandler.sendToTrackingAndSelf. When the m_5776_ check is true it returns at once, so
     * calls from the client side do nothing.
     */
    public static void syncTraits(LivingEntity entity) {
        if (entity.m_9236_().m_5776_()) return;
        List<String> traits = getActiveTraitIds(entity);
        PacketHandler.sendToTrackingAndSelf(new S2CSyncTraitsPacket(entity.m_19879_(), traits), entity);
    }

    /**
     * Same as syncTraits, but for the physical list. Every caller in this class sends both packets
     * together.
     */
    public static void syncPhysicalTraits(LivingEntity entity) {
        if (entity.m_9236_().m_5776_()) return;
        List<String> traits = getActivePhysicalTraitIds(entity);
        PacketHandler.sendToTrackingAndSelf(new S2CSyncPhysicalTraitsPacket(entity.m_19879_(), traits), entity);
    }
}
