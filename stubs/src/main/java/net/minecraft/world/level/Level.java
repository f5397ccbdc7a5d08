// Stand-in for Minecraft's Level: its side and its entities by id.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public abstract class Level implements LevelAccessor {
    public final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final boolean clientSide;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean m_5776_() { return clientSide; }

    public Entity m_6815_(int id) { return entities.get(id); }
}
