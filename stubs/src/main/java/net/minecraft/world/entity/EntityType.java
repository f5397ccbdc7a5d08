// Stand-in for Minecraft's EntityType: a name and the tags the type is in.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class EntityType<T> {
    public final String name;
    private final Set<String> tags;

    public EntityType(String name, Set<String> tags) {
        this.name = name;
        this.tags = tags;
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tags.contains(tag.f_203868_().toString()); }
}
