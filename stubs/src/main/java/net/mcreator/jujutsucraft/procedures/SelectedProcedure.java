// Stand-in for the host game mod's SelectedProcedure: nothing of its own, then its mixins.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import standin.Mixins;

public class SelectedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Mixins.atReturn(SelectedProcedure.class, world, x, y, z, entity);
    }
}
