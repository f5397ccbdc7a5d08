/*
 * Builds the Brigadier command trees that add, remove, clear and list an entity's traits and
 * physical traits through TraitAPI, and registers them with a dispatcher. The same trees are built
 * twice: once under a parent node passed to register(LiteralArgumentBuilder), and once as
 * top-level nodes by registerUserCommands, each guarded by a requires predicate of the same form
 * as the parent in register(CommandDispatcher). Each executes handler narrows its entities to
 * LivingEntity, delegates to a private helper or TraitAPI, and returns a count as the command
 * result. The helpers consult the registries and TraitAPI before changing anything, and send
 * feedback to the command source and, on a grant, to the player.
 */
package net.oblafen;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.List;

import net.ellazo.trait.TraitAPI;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

/**
 * Holds only static members and keeps no state; every handler reads its inputs from the command
 * context on each run.
 */
public class TraitCommand {

    /**
     * Attaches a fresh trait and physical_trait subtree to the given builder; these subtrees carry
     * no requires predicate of their own, so access to them under this parent is governed by the
     * parent's predicate.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(buildTraitNode("trait"));
        root.then(buildPhysicalTraitNode("physical_trait"));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("jjclib")
            .requires(source -> source.m_6761_(2));
        
        // The subtrees must be attached before dispatcher.register builds the node; children added
        // to the builder afterwards would not reach the registered tree.
        register(root);
        
        dispatcher.register(root);
        
        // Also exposes the same trees at the top level, so they can be run without the enclosing
        // root node.
        registerUserCommands(dispatcher);
    }
    
    public static void registerUserCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each call to buildTraitNode returns a new, independent builder, so these top-level nodes
        // do not share children with the ones under the root; the requires predicate is attached
        // here because the builders carry none.
        dispatcher.register(buildTraitNode("trait").requires(source -> source.m_6761_(2)));
        dispatcher.register(buildPhysicalTraitNode("physical_trait").requires(source -> source.m_6761_(2)));
    }

    /**
     * Both add and remove take targets and a single-word trait_id whose suggestions come from
     * TraitRegistry.getAllTraitIds(); clear and list each run with or without an entity argument,
     * falling back to the entity taken from the source via m_81374_.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTraitNode(String name) {
        return Commands.m_82127_(name)
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .then(Commands.m_82129_("trait_id", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(TraitRegistry.getAllTraitIds(), builder))
                .executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
                    String trait = StringArgumentType.getString(context, "trait_id");
                    int count = 0;
                    // Non-living targets are skipped silently, and only targets for which addTrait
                    // returned a positive value are counted; selecting three mobs where one
                    // already has the trait yields 2.
                    for (Entity e : targets) {
                        if (e instanceof LivingEntity living) {
                            if (addTrait(context.getSource(), living, trait) > 0) count++;
                        }
                    }
                    return count;
                }))))
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .then(Commands.m_82129_("trait_id", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(TraitRegistry.getAllTraitIds(), builder))
                .executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
                    String trait = StringArgumentType.getString(context, "trait_id");
                    int count = 0;
                    // Each failure is already reported inside removeTrait, so this loop only
                    // tallies successes.
                    for (Entity e : targets) {
                        if (e instanceof LivingEntity living) {
                            if (removeTrait(context.getSource(), living, trait) > 0) count++;
                        }
                    }
                    return count;
                }))))
            .then(Commands.m_82127_("clear")
                .executes(context -> {
                    Entity self = context.getSource().m_81374_();
                    // If the source's entity is null or not a LivingEntity, clear returns 0 and
                    // sends no message.
                    if (self instanceof LivingEntity living) {
                        TraitAPI.clearTraits(living);
                        context.getSource().m_288197_(() -> Component.m_237113_("Cleared traits for " + living.m_7755_().getString()).m_130940_(ChatFormatting.GREEN), true);
                        return 1;
                    }
                    return 0;
                })
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
                    int count = 0;
                    // Unlike add and remove, every living target counts here whether or not it had
                    // any traits, since the loop checks no result from clearTraits.
                    for (Entity e : targets) {
                        if (e instanceof LivingEntity living) {
                            TraitAPI.clearTraits(living);
                            count++;
                        }
                    }
                    // Copied into an effectively final local because the message lambda cannot
                    // capture count, which the loop reassigns.
                    int finalCount = count;
                    context.getSource().m_288197_(() -> Component.m_237113_("Cleared traits for " + finalCount + " entities.").m_130940_(ChatFormatting.GREEN), true);
                    return count;
                })))
            .then(Commands.m_82127_("list")
                .executes(context -> {
                    // With no argument, list reports on the source's own entity; a null or
                    // non-living entity falls through listTraits to 0.
                    Entity self = context.getSource().m_81374_();
                    return listTraits(context.getSource(), self);
                })
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .executes(context -> {
                    // This argument yields one Entity rather than a collection, so list reports on
                    // exactly one entity per run.
                    Entity target = EntityArgument.m_91452_(context, "target");
                    return listTraits(context.getSource(), target);
                })));
    }

    /**
     * Mirrors buildTraitNode but calls the physical-trait helpers, takes suggestions from
     * PhysicalTraitRegistry and words its messages for physical traits; a change to one tree
     * usually needs the same change in the other.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildPhysicalTraitNode(String name) {
        return Commands.m_82127_(name)
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .then(Commands.m_82129_("trait_id", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(PhysicalTraitRegistry.getAllPhysicalTraitIds(), builder))
                .executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
                    String trait = StringArgumentType.getString(context, "trait_id");
                    int count = 0;
                    for (Entity e : targets) {
                        if (e instanceof LivingEntity living) {
                            if (addPhysicalTrait(context.getSource(), living, trait) > 0) count++;
                        }
                    }
                    return count;
                }))))
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .then(Commands.m_82129_("trait_id", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(PhysicalTraitRegistry.getAllPhysicalTraitIds(), builder))
                .executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
                    String trait = StringArgumentType.getString(context, "trait_id");
                    int count = 0;
                    for (Entity e : targets) {
                        if (e instanceof LivingEntity living) {
                            if (removePhysicalTrait(context.getSource(), living, trait) > 0) count++;
                        }
                    }
                    return count;
                }))))
            .then(Commands.m_82127_("clear")
                .executes(context -> {
                    Entity self = context.getSource().m_81374_();
                    if (self instanceof LivingEntity living) {
                        TraitAPI.clearPhysicalTraits(living);
                        context.getSource().m_288197_(() -> Component.m_237113_("Cleared physical traits for " + living.m_7755_().getString()).m_130940_(ChatFormatting.GREEN), true);
                        return 1;
                    }
                    return 0;
                })
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                .executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
                    int count = 0;
                    for (Entity e : targets) {
                        if (e instanceof LivingEntity living) {
                            TraitAPI.clearPhysicalTraits(living);
                            count++;
                        }
                    }
                    int finalCount = count;
                    context.getSource().m_288197_(() -> Component.m_237113_("Cleared physical traits for " + finalCount + " entities.").m_130940_(ChatFormatting.GREEN), true);
                    return count;
                })))
            .then(Commands.m_82127_("list")
                .executes(context -> {
                    Entity self = context.getSource().m_81374_();
                    return listPhysicalTraits(context.getSource(), self);
                })
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .executes(context -> {
                    Entity target = EntityArgument.m_91452_(context, "target");
                    return listPhysicalTraits(context.getSource(), target);
                })));
    }
    
    /**
     * Returns the number of active trait IDs, so an empty list gives 0 just as a non-living target
     * does, though only the empty list sends a message; for traits [a, b] it prints "Active traits
     * for X: a, b" and returns 2.
     */
    private static int listTraits(CommandSourceStack source, Entity target) {
        if (target instanceof LivingEntity living) {
            List<String> traits = TraitAPI.getActiveTraitIds(living);
            if (traits.isEmpty()) {
                source.m_288197_(() -> Component.m_237113_(living.m_7755_().getString() + " has no active traits.").m_130940_(ChatFormatting.YELLOW), false);
            } else {
                source.m_288197_(() -> Component.m_237113_("Active traits for " + living.m_7755_().getString() + ": " + String.join(", ", traits)).m_130940_(ChatFormatting.GOLD), false);
            }
            return traits.size();
        }
        return 0;
    }

    /**
     * Same contract as listTraits, reading TraitAPI.getActivePhysicalTraitIds instead.
     */
    private static int listPhysicalTraits(CommandSourceStack source, Entity target) {
        if (target instanceof LivingEntity living) {
            List<String> traits = TraitAPI.getActivePhysicalTraitIds(living);
            if (traits.isEmpty()) {
                source.m_288197_(() -> Component.m_237113_(living.m_7755_().getString() + " has no active physical traits.").m_130940_(ChatFormatting.YELLOW), false);
            } else {
                source.m_288197_(() -> Component.m_237113_("Active physical traits for " + living.m_7755_().getString() + ": " + String.join(", ", traits)).m_130940_(ChatFormatting.GOLD), false);
            }
            return traits.size();
        }
        return 0;
    }

    /**
     * Returns 1 only when the trait was actually granted, which the add handler uses to count
     * successes.
     */
    private static int addTrait(CommandSourceStack source, LivingEntity entity, String traitId) {
        // An ID is rejected only if both registries lack it, so an ID known only to
        // PhysicalTraitRegistry still passes and reaches TraitAPI.addTrait.
        if (TraitRegistry.getTrait(traitId).isEmpty() && PhysicalTraitRegistry.getPhysicalTrait(traitId).isEmpty()) {
            source.m_81352_(Component.m_237113_("Unknown Trait ID: " + traitId));
            return 0;
        }

        // Checking hasTrait first lets the command give a specific message for duplicates instead
        // of relying on the result of addTrait.
        if (TraitAPI.hasTrait(entity, traitId)) {
            source.m_81352_(Component.m_237113_(entity.m_7755_().getString() + " already has this trait."));
            return 0;
        }
        
        boolean added = TraitAPI.addTrait(entity, traitId);
        if (added) {
            source.m_288197_(() -> Component.m_237113_("Granted trait " + traitId + " to " + entity.m_7755_().getString()), true);
            // Only players get a direct message; other living entities are reported to the source
            // alone.
            if (entity instanceof Player player) {
                player.m_213846_(Component.m_237113_("You have been granted the §e" + traitId + " §ftrait.").m_130940_(ChatFormatting.GOLD));
            }
            return 1;
        }
        // A false result from TraitAPI.addTrait after both checks passed returns 0 without any
        // message to the source.
        return 0;
    }

    /**
     * No registry lookup here: an unknown ID and an ID the entity lacks both end in the same "does
     * not have trait" message, as decided by the boolean from TraitAPI.removeTrait.
     */
    private static int removeTrait(CommandSourceStack source, LivingEntity entity, String traitId) {
        boolean removed = TraitAPI.removeTrait(entity, traitId);
        if (removed) {
            source.m_288197_(() -> Component.m_237113_("Removed trait " + traitId + " from " + entity.m_7755_().getString()), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_(entity.m_7755_().getString() + " does not have trait: " + traitId));
            return 0;
        }
    }

    private static int addPhysicalTrait(CommandSourceStack source, LivingEntity entity, String traitId) {
        // The registries are checked in the reverse order of addTrait, but the condition is the
        // same: the ID must be missing from both to be rejected.
        if (PhysicalTraitRegistry.getPhysicalTrait(traitId).isEmpty() && TraitRegistry.getTrait(traitId).isEmpty()) {
            source.m_81352_(Component.m_237113_("Unknown Physical Trait ID: " + traitId));
            return 0;
        }
        // Duplicates are detected with hasPhysicalTrait, so an entity holding the same ID as an
        // ordinary trait is not blocked by this check.
        if (TraitAPI.hasPhysicalTrait(entity, traitId)) {
            source.m_81352_(Component.m_237113_(entity.m_7755_().getString() + " already has this physical trait."));
            return 0;
        }

        boolean added = TraitAPI.addPhysicalTrait(entity, traitId);
        if (added) {
            source.m_288197_(() -> Component.m_237113_("Granted physical trait " + traitId + " to " + entity.m_7755_().getString()), true);
            if (entity instanceof Player player) {
                player.m_213846_(Component.m_237113_("You have been granted the physical trait: §e" + traitId).m_130940_(ChatFormatting.GOLD));
            }
            return 1;
        }
        // As in addTrait, a false result from TraitAPI.addPhysicalTrait returns 0 silently.
        return 0;
    }

    /**
     * Like removeTrait, the outcome rests entirely on the boolean from
     * TraitAPI.removePhysicalTrait, giving 1 with a success message or 0 with a "does not have"
     * message.
     */
    private static int removePhysicalTrait(CommandSourceStack source, LivingEntity entity, String traitId) {
        boolean removed = TraitAPI.removePhysicalTrait(entity, traitId);
        if (removed) {
            source.m_288197_(() -> Component.m_237113_("Removed physical trait " + traitId + " from " + entity.m_7755_().getString()), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_(entity.m_7755_().getString() + " does not have physical trait: " + traitId));
            return 0;
        }
    }
}
