/*
 * Shows how an addon plugs into the library. Its constructor registers two printing traits and one
 * physical trait, adds an on-selected callback, and subscribes this instance to the Forge event
 * bus. Once registered, the traits change damage by rewriting LivingHurtEvent amounts and print
 * every hook call through say. onTraitAdd cancels TraitEvent.Add for Cursed on players.
 */
package net.example;

import net.ellazo.JJCLibraryAPI;
import net.ellazo.trait.IPhysicalTrait;
import net.ellazo.trait.ITrait;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.renvotor.TraitEvent;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

/**
 * An example addon: two traits, one physical trait, an on-selected callback and a listener that
 * keeps players from taking the Cursed trait.
 */
@Mod("jjcexample")
public class ExampleAddon {

    public ExampleAddon() {
        // Brawler multiplies the damage its holder deals by 1.5 in onEntityAttack, and Cursed
        // multiplies it by 0.8, which weakens its holder's hits.
        TraitRegistry.registerTrait(new Shown("Brawler", 1.5f));
        TraitRegistry.registerTrait(new Shown("Cursed", 0.8f));
        PhysicalTraitRegistry.registerPhysicalTrait(new Heavy());
        JJCLibraryAPI.registerOnSelected(e -> say(e, "on-selected callback"));
        // onTraitAdd only receives TraitEvent.Add because of this registration; without it the
        // Cursed listener never runs.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onTraitAdd(TraitEvent.Add event) {
        // The id is matched in any case, so "cursed" is refused too, while non-player entities can
        // still be given Cursed.
        if (event.getTraitId().equalsIgnoreCase("Cursed") && event.getEntity() instanceof Player) {
            event.setCanceled(true);
            say(event.getEntity(), "listener cancelled Cursed");
        }
    }

    static void say(LivingEntity entity, String text) {
        System.out.println("[example] " + entity.m_7755_().getString() + ": " + text);
    }

    /** A trait whose hooks print, and whose damage multiplier scales the damage it deals. */
    record Shown(String getTraitId, float multiplier) implements ITrait {
        /**
         * The record component getTraitId generates an accessor getTraitId(), which supplies the
         * trait id; this multiplier is returned whatever the entity or weapon flag.
         */
        @Override
        public float getDamageMultiplier(LivingEntity entity, boolean isWeapon) { return multiplier; }

        @Override
        public void onAdd(LivingEntity entity) { say(entity, getTraitId + " onAdd"); }

        @Override
        public void onRemove(LivingEntity entity) { say(entity, getTraitId + " onRemove"); }

        @Override
        public void onEntityTick(LivingEntity entity) { say(entity, getTraitId + " tick"); }

        @Override
        public void onEntityHurt(LivingHurtEvent event, LivingEntity victim) { say(victim, getTraitId + " hurt for " + event.getAmount()); }

        @Override
        public void onEntityAttack(LivingHurtEvent event, LivingEntity attacker) {
            // Scales the event in place: a 10-damage hit from a Brawler holder becomes 15, and
            // from a Cursed holder 8.
            event.setAmount(event.getAmount() * getDamageMultiplier(attacker, false));
            say(attacker, getTraitId + " attack x" + multiplier + " -> " + event.getAmount());
        }
    }

    static class Heavy implements IPhysicalTrait {
        @Override
        public String getPhysicalTraitId() { return "Heavy_Frame"; }

        @Override
        public float getCeMaxMultiplier(LivingEntity entity) { return 1.25f; }

        @Override
        public void onAdd(LivingEntity entity) { say(entity, "Heavy_Frame onAdd"); }

        @Override
        public void onRemove(LivingEntity entity) { say(entity, "Heavy_Frame onRemove"); }

        @Override
        public void onEntityTick(LivingEntity entity) { say(entity, "Heavy_Frame tick"); }

        @Override
        public void onEntityHurt(LivingHurtEvent event, LivingEntity victim) {
            // Divides incoming damage by the same 1.25 used as the max multiplier, so a 10-damage
            // hit becomes 8.
            event.setAmount(event.getAmount() / getCeMaxMultiplier(victim));
            say(victim, "Heavy_Frame takes " + event.getAmount());
        }
    }
}
