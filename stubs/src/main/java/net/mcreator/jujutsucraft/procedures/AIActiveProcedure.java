// Stand-in for the host game mod's AIActiveProcedure: checks the tags its mixin lists.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import standin.Mixins;

public class AIActiveProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        TagChecks.check(AIActiveProcedure.class, entity, "can_use_simple_domain", "can_use_falling_blossom_emotion", "combat_type");
        Mixins.atReturn(AIActiveProcedure.class, world, x, y, z, entity);
    }
}
