/*
 * Lets PermissionsAPI grant three tag checks inside AIActive2Procedure.execute. Each
 * Entity.getType call there records its receiver in a thread-local, each EntityType.is(TagKey)
 * call reads that entity back, and the RETURN hook clears it. For an override to see an entity, a
 * getType call must run before the tag test.
 */
package net.teltaria.permission;

import net.ellazo.PermissionsAPI;
import net.mcreator.jujutsucraft.procedures.AIActive2Procedure;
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
 * Mixin para AIActive2Procedure - Controla permissões de IA secundária em batalha.
 * Targets: Domain Amplification, Reverse Cursed Technique.
 */
@Mixin(value = AIActive2Procedure.class, remap = false)
public class MixinAIActive2Procedure {

    /**
     * Holds the receiver of the latest getType call on this thread, so separate threads running
     * execute never read each other's entity.
     */
    @Unique
    private static final ThreadLocal<Entity> LAST_CHECKED_ENTITY = new ThreadLocal<>();

    @Inject(method = "execute", at = @At("RETURN"))
    private static void jjclib$clearContext(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        LAST_CHECKED_ENTITY.remove();
    }

    /**
     * Because require = 0, the mixin still applies when no matching call exists; the override is
     * then simply absent.
     */
    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;getType()Lnet/minecraft/world/entity/EntityType;"),
            remap = true,
            require = 0
    )
    private static EntityType<?> jjclib$captureEntityContext(Entity instance) {
        // This only records the entity; the type comes back from m_6095_ unchanged, so the
        // procedure sees the same value.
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
        // Matching uses the tag's full id string. A tag outside the three cases, or a null
        // recorded entity, falls through to the original check.
        String tagName = tag.f_203868_().toString();
        Entity entity = LAST_CHECKED_ENTITY.get();
        
        if (entity != null) {
            switch (tagName) {
                case "jujutsucraft:can_use_domain_amplification":
                    // PermissionsAPI can only add permission: true returns immediately, while
                    // false breaks to the normal tag test, so the type's own tags still count.
                    if (PermissionsAPI.canUseDomainAmplification(entity)) return true;
                    break;
                case "jujutsucraft:can_use_reverse_cursed_technique":
                    if (PermissionsAPI.canUseRCT(entity)) return true;
                    break;
                case "jujutsucraft:can_use_reverse_cursed_technique_output":
                    if (PermissionsAPI.canOutputRCT(entity)) return true;
                    break;
            }
        }
        
        return instance.m_204039_(tag);
    }
}
