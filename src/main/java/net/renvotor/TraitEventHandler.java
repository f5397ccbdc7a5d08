/*
 * Runs trait lifecycle hooks and forwards tick and hurt events to an entity's active traits and
 * physical traits. Each tick, handleTraitLifecycle and handlePhysicalTraitLifecycle compare the
 * IDs active now with a snapshot list kept in the entity's persistent data. They call onRemove and
 * onAdd for the difference, then store a new snapshot and sync it. The player handlers copy the
 * four stored lists to a cloned player and resend both trait sets on respawn, on login and when a
 * server player starts tracking a living entity.
 */
package net.renvotor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ellazo.trait.IPhysicalTrait;
import net.ellazo.trait.ITrait;
import net.ellazo.trait.TraitAPI;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

/**
 * Handlers de eventos para integração de Traits.
 * Ponte entre os eventos do Forge e a lógica de negócios da API de Traits.
 */
public class TraitEventHandler {

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Returns when the entity's m_9236_().m_5776_() is true, so lifecycle diffing, snapshot
        // writes and the tick dispatch below run on only one side.
        if (entity.m_9236_().m_5776_()) return;

        // Lifecycle hooks fire before this tick's onEntityTick calls, and regular traits are
        // handled before physical ones.
        handleTraitLifecycle(entity);
        handlePhysicalTraitLifecycle(entity);
        // Delega a lógica específica de cada trait
        // A physical trait granted with addTrait sits in both lists; it runs once.
        List<ITrait> traits = TraitAPI.getActiveTraits(entity);
        for (ITrait trait : traits) {
            trait.onEntityTick(entity);
        }
        for (IPhysicalTrait trait : TraitAPI.getActivePhysicalTraits(entity)) {
            if (!traits.contains(trait)) trait.onEntityTick(entity);
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        // Delega a lógica específica de cada trait
        LivingEntity victim = event.getEntity();
        // Victim traits all see the event before the source entity's traits do, so onEntityAttack
        // gets the event after every victim hook has handled it.
        List<ITrait> victimTraits = TraitAPI.getActiveTraits(victim);
        for (ITrait trait : victimTraits) {
            trait.onEntityHurt(event, victim);
        }
        for (IPhysicalTrait trait : TraitAPI.getActivePhysicalTraits(victim)) {
            if (!victimTraits.contains(trait)) trait.onEntityHurt(event, victim);
        }
        // onEntityAttack runs only when m_7639_ on the damage source returns a LivingEntity; a
        // null or non-living result fails the instanceof test and skips the block.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            List<ITrait> attackerTraits = TraitAPI.getActiveTraits(attacker);
            for (ITrait trait : attackerTraits) {
                trait.onEntityAttack(event, attacker);
            }
            for (IPhysicalTrait trait : TraitAPI.getActivePhysicalTraits(attacker)) {
                if (!attackerTraits.contains(trait)) trait.onEntityAttack(event, attacker);
            }
        }
    }

    /**
     * Gerencia onRemove e onAdd de Traits comparando o estado atual com o anterior salvo no NBT.
     */
    private static void handleTraitLifecycle(LivingEntity entity) {
        // The diff works on ID sets. For example, previous {a,b} and current {b,c} give removed
        // {a} and added {c}, so onRemove(a) runs, then onAdd(c), and the snapshot is rewritten as
        // {b,c}.
        Set<String> currentTraits = new HashSet<>(TraitAPI.getActiveTraitIds(entity));
        Set<String> previousTraits = getPreviousTraits(entity);

        // Verifica remoções
        Set<String> removed = new HashSet<>(previousTraits);
        removed.removeAll(currentTraits);
        for (String traitId : removed) {
            // An ID that TraitRegistry cannot resolve gets no hook, but it is still written into
            // the snapshot below.
            TraitRegistry.getTrait(traitId).ifPresent(trait -> {
                trait.onRemove(entity);
            });
        }

        // Verifica adições
        Set<String> added = new HashSet<>(currentTraits);
        added.removeAll(previousTraits);
        for (String traitId : added) {
            TraitRegistry.getTrait(traitId).ifPresent(trait -> {
                trait.onAdd(entity);
            });
        }

        // Atualiza estado anterior se houver mudança
        if (!currentTraits.equals(previousTraits)) {
            ListTag list = new ListTag();
            for (String t : currentTraits) list.add(StringTag.m_129297_(t));
            entity.getPersistentData().m_128365_(TraitAPI.PREVIOUS_TRAITS_TAG, list);
            TraitAPI.syncTraits(entity);
        }
    }

    private static Set<String> getPreviousTraits(LivingEntity entity) {
        // If the tag is missing or not stored as a list, this returns an empty set, so on the
        // first tick every active ID counts as added.
        Set<String> traits = new HashSet<>();
        // 9 = lista, 8 = string
        if (entity.getPersistentData().m_128425_(TraitAPI.PREVIOUS_TRAITS_TAG, 9)) {
            ListTag list = entity.getPersistentData().m_128437_(TraitAPI.PREVIOUS_TRAITS_TAG, 8);
            for (int i = 0; i < list.size(); i++) traits.add(list.m_128778_(i));
        }
        return traits;
    }

    /**
     * Gerencia onRemove e onAdd de Physical Traits comparando o estado atual com o anterior do NBT.
     */
    private static void handlePhysicalTraitLifecycle(LivingEntity entity) {
        // Same diff as handleTraitLifecycle, but it uses physical IDs, PhysicalTraitRegistry and a
        // separate snapshot tag, so the two lists never mix.
        Set<String> currentTraits = new HashSet<>(TraitAPI.getActivePhysicalTraitIds(entity));
        Set<String> previousTraits = getPreviousPhysicalTraits(entity);

        // Verifica remoções
        Set<String> removed = new HashSet<>(previousTraits);
        removed.removeAll(currentTraits);
        for (String traitId : removed) {
            PhysicalTraitRegistry.getPhysicalTrait(traitId).ifPresent(trait -> {
                trait.onRemove(entity);
            });
        }

        // Verifica adições
        Set<String> added = new HashSet<>(currentTraits);
        added.removeAll(previousTraits);
        for (String traitId : added) {
            PhysicalTraitRegistry.getPhysicalTrait(traitId).ifPresent(trait -> {
                trait.onAdd(entity);
            });
        }

        // Atualiza estado anterior se houver mudança
        if (!currentTraits.equals(previousTraits)) {
            ListTag list = new ListTag();
            for (String t : currentTraits) list.add(StringTag.m_129297_(t));
            entity.getPersistentData().m_128365_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, list);
            TraitAPI.syncPhysicalTraits(entity);
        }
    }

    private static Set<String> getPreviousPhysicalTraits(LivingEntity entity) {
        Set<String> traits = new HashSet<>();
        if (entity.getPersistentData().m_128425_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, 9)) {
            ListTag list = entity.getPersistentData().m_128437_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, 8);
            for (int i = 0; i < list.size(); i++) traits.add(list.m_128778_(i));
        }
        return traits;
    }


    // ==================== SINCRONIZAÇÃO ====================

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Carrying the snapshots over means the new player's next lifecycle diff compares against
        // what the old player last held, not against an empty set.
        CompoundTag oldNbt = event.getOriginal().getPersistentData();
        CompoundTag newNbt = event.getEntity().getPersistentData();

        // Each tag is copied only when it is stored as a list, read as strings, and passed through
        // m_6426_ before it is stored. A tag that is absent leaves the new player's value
        // untouched.
        if (oldNbt.m_128425_(TraitAPI.TRAITS_TAG, 9))
            newNbt.m_128365_(TraitAPI.TRAITS_TAG, oldNbt.m_128437_(TraitAPI.TRAITS_TAG, 8).m_6426_());
        if (oldNbt.m_128425_(TraitAPI.PREVIOUS_TRAITS_TAG, 9))
            newNbt.m_128365_(TraitAPI.PREVIOUS_TRAITS_TAG, oldNbt.m_128437_(TraitAPI.PREVIOUS_TRAITS_TAG, 8).m_6426_());
        if (oldNbt.m_128425_(TraitAPI.PHYSICAL_TRAITS_TAG, 9))
            newNbt.m_128365_(TraitAPI.PHYSICAL_TRAITS_TAG, oldNbt.m_128437_(TraitAPI.PHYSICAL_TRAITS_TAG, 8).m_6426_());
        if (oldNbt.m_128425_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, 9))
            newNbt.m_128365_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, oldNbt.m_128437_(TraitAPI.PREVIOUS_PHYSICAL_TRAITS_TAG, 8).m_6426_());
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Both sets are resent here even without a change, because the tick lifecycle syncs
            // only when its diff finds one.
            TraitAPI.syncTraits(player);
            TraitAPI.syncPhysicalTraits(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TraitAPI.syncTraits(player);
            TraitAPI.syncPhysicalTraits(player);
        }
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // The sync is issued for the tracked living target, not for the player who starts tracking
        // it.
        if (event.getTarget() instanceof LivingEntity target && event.getEntity() instanceof ServerPlayer) {
            TraitAPI.syncTraits(target);
            TraitAPI.syncPhysicalTraits(target);
        }
    }
}
