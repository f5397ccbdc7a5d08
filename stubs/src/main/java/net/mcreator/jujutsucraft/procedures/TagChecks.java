// Stand-in for what the host's AI and attack procedures share here: asking whether the entity's
// type is in each tag (Entity.getType, then EntityType.is, as the mixins may redirect them) and
// reporting each answer.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import standin.Mixins;

final class TagChecks {
    private static final String GET_TYPE = "Lnet/minecraft/world/entity/Entity;m_6095_()Lnet/minecraft/world/entity/EntityType;";
    private static final String IS = "Lnet/minecraft/world/entity/EntityType;m_204039_(Lnet/minecraft/tags/TagKey;)Z";

    static void check(Class<?> procedure, Entity entity, String... paths) {
        for (String path : paths) {
            EntityType<?> type = (EntityType<?>) Mixins.redirect(procedure, GET_TYPE, entity::m_6095_, entity);
            TagKey<EntityType<?>> tag = new TagKey<>(new ResourceLocation("jujutsucraft", path));
            Object is = Mixins.redirect(procedure, IS, () -> type.m_204039_(tag), type, tag);
            System.out.println("[" + procedure.getSimpleName() + "] " + entity.m_7755_().getString() + " " + tag.f_203868_() + " = " + is);
        }
    }
}
