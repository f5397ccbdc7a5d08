// Stand-in for the host game mod's CalculateAttackProcedure: checks the tags its mixin lists.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import standin.Mixins;

public class CalculateAttackProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        TagChecks.check(CalculateAttackProcedure.class, entity, "cant_barrage_attack", "jumping_attackable", "running_attackable",
                "overhead_attackable", "speed_attackable", "can_use_domain_amplification");
        Mixins.atReturn(CalculateAttackProcedure.class, world, entity);
    }
}
