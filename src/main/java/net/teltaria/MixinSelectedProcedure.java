package net.teltaria;

import java.util.ArrayList;

import net.ellazo.JJCLibraryAPI;
import net.ellazo.modifier.ModifierSystem;
import net.ellazo.trait.TraitAPI;
import net.ellazo.vow.BindingVowAPI;
import net.mcreator.jujutsucraft.procedures.SelectedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepta o Selected para limpar todos os efeitos ativos (Trait, ModifierSystem e BindingVow).
 */
@Mixin(value = SelectedProcedure.class, remap = false)
public class MixinSelectedProcedure {

    /**
     * Runs at TAIL, after the original procedure has finished; non-living entities are left
     * untouched.
     */
    @Inject(method = "execute", at = @At(value = "TAIL"))
    private static void jjclib$onSelected(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Proteção: garantir que é uma entidade viva
        if (!(entity instanceof LivingEntity living)) return;

        // Limpar modifiers ativos
        ModifierSystem.clearEntityModifiers(living);

        // Nullificar vínculos mútuos e remover todos os vows
        BindingVowAPI.nullifyMutualVows(living);
        // Loops over a copy, so removeVow can change the active ids without disturbing the
        // iteration.
        for (String id : new ArrayList<>(BindingVowAPI.getActiveVowIds(living))) {
            BindingVowAPI.removeVow(living, id);
        }

        // Traits
        TraitAPI.clearTraits(living);
        TraitAPI.clearPhysicalTraits(living);

        // Called last, so its callbacks see modifiers, vows and traits already cleared.
        JJCLibraryAPI.executeOnSelected(living);
    }
}
