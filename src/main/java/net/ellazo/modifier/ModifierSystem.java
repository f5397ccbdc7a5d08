package net.ellazo.modifier;

import net.minecraft.world.entity.LivingEntity;

/**
 * An entity's modifier state lives in its persistent data under one key.
 */
public class ModifierSystem {

    public static final String MODIFIERS_TAG = "jjclibrary.modifiers";

    public static void clearEntityModifiers(LivingEntity entity) {
        entity.getPersistentData().m_128473_(MODIFIERS_TAG);
    }
}
