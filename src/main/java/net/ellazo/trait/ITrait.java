/*
 * Contract for a trait carried by a living entity. It extends the global modifier interface so
 * traits can answer modifier queries. Every member except getTraitId has a default: the display
 * name is built from the id, the description and tooltip are empty, and the hooks do nothing.
 */
package net.ellazo.trait;

import java.util.Collections;
import java.util.List;

import net.ellazo.modifier.IJJCGlobalModifier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public interface ITrait extends IJJCGlobalModifier {

    String getTraitId();

    default Component getDisplayName() {
        return Component.m_237113_(getTraitId());
    }
    
    default Component getDescription() {
        return Component.m_237119_();
    }

    default List<Component> getTooltip() {
        return Collections.emptyList();
    }

    default boolean isPhysical() {
        return false;
    }

    /**
     * TraitAPI calls onAdd after the id is written to the entity's data, and onRemove after the id
     * has been taken out.
     */
    default void onAdd(LivingEntity entity) {}

    default void onRemove(LivingEntity entity) {}

    default void onEntityTick(LivingEntity entity) {}

    default void onEntityHurt(LivingHurtEvent event, LivingEntity victim) {}

    default void onEntityAttack(LivingHurtEvent event, LivingEntity attacker) {}

}
