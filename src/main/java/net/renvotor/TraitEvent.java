package net.renvotor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Trait Events - Lifecycle
 * Eventos do ciclo de vida dos traits (adicionar, remover, etc).
 */
public class TraitEvent extends Event {
    /**
     * Shared by all four subtypes; a listener tells the action apart only by which subclass it
     * receives.
     */
    private final LivingEntity entity;
    private final String traitId;

    public TraitEvent(LivingEntity entity, String traitId) {
        this.entity = entity;
        this.traitId = traitId;
    }

    public LivingEntity getEntity() { return entity; }
    public String getTraitId() { return traitId; }

    /**
     * Disparado antes de um trait ser adicionado a uma entidade.
     * Pode ser cancelado para impedir a adição.
     */
    @Cancelable
    public static class Add extends TraitEvent {
        /**
         * Only the subclasses are cancelable; the base TraitEvent is not.
         */
        public Add(LivingEntity entity, String traitId) { super(entity, traitId); }
    }

    /**
     * Disparado antes de um trait ser removido de uma entidade.
     * Pode ser cancelado para impedir a remoção.
     */
    @Cancelable
    public static class Remove extends TraitEvent {
        public Remove(LivingEntity entity, String traitId) { super(entity, traitId); }
    }

    /**
     * Disparado quando um trait físico é adicionado.
     */
    @Cancelable
    public static class PhysicalAdd extends TraitEvent {
        /**
         * Separate types from Add and Remove, so listeners can target physical traits alone.
         */
        public PhysicalAdd(LivingEntity entity, String traitId) { super(entity, traitId); }
    }

    /**
     * Disparado quando um trait físico é removido.
     */
    @Cancelable
    public static class PhysicalRemove extends TraitEvent {
        public PhysicalRemove(LivingEntity entity, String traitId) { super(entity, traitId); }
    }
}
