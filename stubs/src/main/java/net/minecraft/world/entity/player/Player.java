// Stand-in for Minecraft's Player: a system message is printed as sent to it.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public Player(EntityType<?> type, Level level, String name) { super(type, level, name); }

    public void m_213846_(Component message) {
        System.out.println("[to " + m_7755_().getString() + "] " + message.getString());
    }
}
