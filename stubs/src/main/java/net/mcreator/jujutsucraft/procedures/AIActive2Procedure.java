// Stand-in for the host game mod's AIActive2Procedure: checks the tags its mixin lists.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import standin.Mixins;

public class AIActive2Procedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        TagChecks.check(AIActive2Procedure.class, entity, "can_use_domain_amplification",
                "can_use_reverse_cursed_technique", "can_use_reverse_cursed_technique_output");
        Mixins.atReturn(AIActive2Procedure.class, world, x, y, z, entity);
    }
}
