// Stand-in for Minecraft's Entity: id, UUID, type, name, level and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private static int nextId;
    private int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private final Level level;
    private final String name;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level, String name) {
        this.type = type;
        this.level = level;
        this.name = name;
    }

    /** Gives this entity (a client copy, or a respawned player) the id and UUID of another. */
    public void copyIdentity(Entity from) {
        this.id = from.id;
        this.uuid = from.uuid;
    }

    public CompoundTag getPersistentData() { return persistentData; }

    public Level m_9236_() { return level; }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public EntityType<?> m_6095_() { return type; }

    public Component m_7755_() { return Component.m_237113_(name); }
}
