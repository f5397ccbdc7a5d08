/*
 * Overrides three tag checks in AIActiveProcedure.execute with PermissionsAPI answers. The entity
 * from the latest getType call is stored per thread, read by the redirected EntityType.is(TagKey)
 * call, and removed when execute returns. Tag tests with no earlier getType call see no entity and
 * keep their normal result.
 */
package net.teltaria.permission;

import net.ellazo.PermissionsAPI;
import net.mcreator.jujutsucraft.procedures.AIActiveProcedure;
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
 * Mixin para AIActiveProcedure - Controla permissões de IA ativa em batalha.
 * Targets: Simple Domain, Falling Blossom Emotion, Combat Type.
 */
@Mixin(value = AIActiveProcedure.class, remap = false)
public class MixinAIActiveProcedure {

    /**
     * One slot per thread; it is set by captureEntityContext and cleared by clearContext.
     */
    @Unique
    private static final ThreadLocal<Entity> LAST_CHECKED_ENTITY = new ThreadLocal<>();

    @Inject(method = "execute", at = @At("RETURN"))
    private static void jjclib$clearContext(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        LAST_CHECKED_ENTITY.remove();
    }

    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;getType()Lnet/minecraft/world/entity/EntityType;"),
            remap = true,
            require = 0
    )
    private static EntityType<?> jjclib$captureEntityContext(Entity instance) {
        // The entity is stored before the type is returned, so the tag test that follows can find
        // it.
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
        // For example, "jujutsucraft:combat_type" with isCombatType false breaks out of the
        // switch, and m_204039_ on the entity type gives the answer.
        String tagName = tag.f_203868_().toString();
        Entity entity = LAST_CHECKED_ENTITY.get();
        
        if (entity != null) {
            switch (tagName) {
                case "jujutsucraft:can_use_simple_domain":
                    // A true answer skips the entity type's tag entirely; a false answer never
                    // removes a tag the type already has.
                    if (PermissionsAPI.canUseSimpleDomain(entity)) return true;
                    break;
                case "jujutsucraft:can_use_falling_blossom_emotion":
                    if (PermissionsAPI.canUseFallingBlossom(entity)) return true;
                    break;
                case "jujutsucraft:combat_type":
                    if (PermissionsAPI.isCombatType(entity)) return true;
                    break;
            }
        }
        
        // This is reached for unknown tags, for a null entity and for every permission that
        // returned false.
        return instance.m_204039_(tag);
    }
}
