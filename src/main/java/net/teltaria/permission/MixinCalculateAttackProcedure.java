/*
 * Feeds PermissionsAPI results into six tag checks made by CalculateAttackProcedure.execute.
 * Entity.getType calls record their receiver in a thread-local, and EntityType.is(TagKey) calls
 * use it to ask PermissionsAPI first. The original tag test is the fallback. The thread-local is
 * cleared when execute returns, so its value does not carry into the next call on the same thread.
 */
package net.teltaria.permission;

import net.ellazo.PermissionsAPI;
import net.mcreator.jujutsucraft.procedures.CalculateAttackProcedure;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin para CalculateAttackProcedure - Controla permissões de ataque e tipos de ataque.
 * Targets: Barrage, Jumping, Running, Overhead, Speed Attack, Domain Amplification.
 */
@Mixin(value = CalculateAttackProcedure.class, remap = false)
public class MixinCalculateAttackProcedure {

    /**
     * Per-thread record of the latest getType receiver; it is empty until the first getType call
     * inside execute.
     */
    @Unique
    private static final ThreadLocal<Entity> LAST_CHECKED_ENTITY = new ThreadLocal<>();

    /**
     * This execute has only world and entity as parameters, so the handler signature differs from
     * the other two procedure mixins.
     */
    @Inject(method = "execute", at = @At("RETURN"))
    private static void jjclib$clearContext(LevelAccessor world, Entity entity, CallbackInfo ci) {
        LAST_CHECKED_ENTITY.remove();
    }

    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;getType()Lnet/minecraft/world/entity/EntityType;"),
            remap = true,
            require = 0
    )
    private static EntityType<?> jjclib$captureEntityContext(Entity instance) {
        // Records the entity and returns m_6095_ unchanged; the procedure's own logic is not
        // altered here.
        LAST_CHECKED_ENTITY.set(instance);
        return instance.m_6095_();
    }

    @Redirect(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/EntityType;is(Lnet/minecraft/tags/TagKey;)Z"
            ),
            remap = true,
            require = 0
    )
    private static boolean jjclib$overridePermissions(EntityType<?> instance, TagKey<EntityType<?>> tag) {
        // The switch matches the tag's full id, namespace included; any other id goes straight to
        // m_204039_.
        String tagName = tag.f_203868_().toString();
        Entity entity = LAST_CHECKED_ENTITY.get();
        
        if (entity != null) {
            switch (tagName) {
                // Here true means the entity gets the restricting tag, so cantBarrageAttack
                // returning true makes this check read true, just as the other cases grant theirs.
                case "jujutsucraft:cant_barrage_attack":
                    if (PermissionsAPI.cantBarrageAttack(entity)) return true;
                    break;
                case "jujutsucraft:jumping_attackable":
                    if (PermissionsAPI.canUseJumpingAttack(entity)) return true;
                    break;
                case "jujutsucraft:running_attackable":
                    if (PermissionsAPI.canUseRunningAttack(entity)) return true;
                    break;
                case "jujutsucraft:overhead_attackable":
                    if (PermissionsAPI.canUseOverheadAttack(entity)) return true;
                    break;
                case "jujutsucraft:speed_attackable":
                    if (PermissionsAPI.canUseSpeedAttack(entity)) return true;
                    break;
                case "jujutsucraft:can_use_domain_amplification":
                    if (PermissionsAPI.canUseDomainAmplification(entity)) return true;
                    break;
            }
        }
        
        // PermissionsAPI can only turn a check to true; every false answer and every unmatched tag
        // falls back to the entity type's real tags.
        return instance.m_204039_(tag);
    }
}
