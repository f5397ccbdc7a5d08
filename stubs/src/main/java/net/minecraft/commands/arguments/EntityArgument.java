// Stand-in for Minecraft's EntityArgument: a player name, @a, @p, @s, @e or @e[type=NAME].
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91460_() { return new EntityArgument(); }

    /**
     * This is the same as m_91460_ here, so several matches fail only in m_91452_, while the
     * game's single-entity argument rejects such selectors when parsing.
     */
    public static EntityArgument m_91449_() { return new EntityArgument(); }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (!token.matches("@[aeps]|@e\\[type=\\w+]|\\w+")) throw new CommandSyntaxException("Invalid entity selector: " + token);
        return token;
    }

    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = find(context.getSource(), context.getArgument(name, String.class));
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = m_91461_(context, name);
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return found.iterator().next();
    }

    public static List<Entity> find(CommandSourceStack source, String selector) {
        ServerLevel level = source.m_81372_();
        List<Entity> found = new ArrayList<>();
        if (selector.equals("@s")) {
            if (source.m_81374_() != null) found.add(source.m_81374_());
        } else if (selector.equals("@a") || selector.equals("@p")) {
            // @p takes the first listed player rather than the one nearest the source.
            found.addAll(selector.equals("@a") ? level.players : level.players.subList(0, Math.min(1, level.players.size())));
        } else if (selector.startsWith("@e")) {
            String type = selector.length() > 2 ? selector.substring(8, selector.length() - 1) : null;
            for (Entity e : level.entities.values()) {
                if (type == null || e.m_6095_().name.equals(type)) found.add(e);
            }
        } else {
            for (Entity p : level.players) {
                if (p.m_7755_().getString().equals(selector)) found.add(p);
            }
        }
        return found;
    }
}
