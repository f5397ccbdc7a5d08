/*
 * Read-only permission checks: every public method passes a fixed key to has, which queries the
 * entity's persistent data, so granting or revoking happens wherever those keys are written.
 */
package net.ellazo;

import net.minecraft.world.entity.Entity;

/**
 * Each permission is one boolean in the entity's persistent data, keyed by the path of the host
 * tag it grants.
 */
public class PermissionsAPI {

    public static boolean canUseSimpleDomain(Entity entity) { return has(entity, "can_use_simple_domain"); }

    public static boolean canUseFallingBlossom(Entity entity) { return has(entity, "can_use_falling_blossom_emotion"); }

    public static boolean isCombatType(Entity entity) { return has(entity, "combat_type"); }

    public static boolean canUseDomainAmplification(Entity entity) { return has(entity, "can_use_domain_amplification"); }

    public static boolean canUseRCT(Entity entity) { return has(entity, "can_use_reverse_cursed_technique"); }

    public static boolean canOutputRCT(Entity entity) { return has(entity, "can_use_reverse_cursed_technique_output"); }

    /**
     * The sense is reversed here: true forbids barrage attacks rather than allowing them.
     */
    public static boolean cantBarrageAttack(Entity entity) { return has(entity, "cant_barrage_attack"); }

    public static boolean canUseJumpingAttack(Entity entity) { return has(entity, "jumping_attackable"); }

    public static boolean canUseRunningAttack(Entity entity) { return has(entity, "running_attackable"); }

    public static boolean canUseOverheadAttack(Entity entity) { return has(entity, "overhead_attackable"); }

    public static boolean canUseSpeedAttack(Entity entity) { return has(entity, "speed_attackable"); }

    /**
     * The key strings are the stored data format, so changing one leaves flags already saved under
     * the old key unread.
     */
    private static boolean has(Entity entity, String key) {
        return entity.getPersistentData().m_128471_(key);
    }
}
