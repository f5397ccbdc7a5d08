/*
 * Marks a trait as physical: its trait id and display name both come from getPhysicalTraitId, and
 * isPhysical reports true.
 */
package net.ellazo.trait;

import net.minecraft.network.chat.Component;

public interface IPhysicalTrait extends ITrait {

    String getPhysicalTraitId();

    @Override
    default String getTraitId() {
        return getPhysicalTraitId();
    }

    @Override
    default Component getDisplayName() {
        return Component.m_237113_(getPhysicalTraitId());
    }

    @Override
    default boolean isPhysical() {
        return true;
    }
}
