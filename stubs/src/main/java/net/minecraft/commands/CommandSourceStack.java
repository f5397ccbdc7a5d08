// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which op level; what it is
// sent is printed under its name.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final String name;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(String name, ServerLevel level, Entity entity, int permissionLevel) {
        this.name = name;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /**
     * broadcastToOps is ignored here, while the game's method also relays the message to other
     * operators when it is true.
     */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public Entity m_81374_() { return entity; }

    public ServerLevel m_81372_() { return level; }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println("[" + name + "] " + message.get().getString());
    }

    public void m_81352_(Component message) {
        System.out.println("[" + name + "] error: " + message.getString());
    }
}
