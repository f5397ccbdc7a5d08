// Stand-in for brigadier's CommandDispatcher: parses space-separated input against the registered
// trees (literals, then arguments), checks requires on the way, runs executes and answers
// completions from literals and suggests.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // A second command with the same root name replaces the first; brigadier merges the two
        // trees.
        root.children.put(node.name, node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        // Splits on spaces only, so unlike brigadier no quoted or greedy argument spans several
        // words.
        for (String token : input.trim().split(" +")) node = step(node, token, context);
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.command.run(context);
    }

    /** The completions of the last, partial word of the input. */
    public List<String> complete(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] tokens = input.split(" ", -1);
        CommandNode<S> node = root;
        for (int i = 0; i < tokens.length - 1; i++) node = step(node, tokens[i], context);
        String partial = tokens[tokens.length - 1];
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.children.values()) {
            if (!child.requirement.test(source)) continue;
            if (child.type == null && child.name.startsWith(partial)) result.add(child.name);
            if (child.suggestions != null) {
                result.addAll(child.suggestions.getSuggestions(context, new SuggestionsBuilder(partial)).join().getList());
            }
        }
        return result;
    }

    private CommandNode<S> step(CommandNode<S> node, String token, CommandContext<S> context) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        // The first child in registration order that accepts the token wins, where brigadier
        // weighs every matching branch.
        for (CommandNode<S> child : node.children.values()) {
            if (!child.requirement.test(context.getSource())) continue;
            if (child.type == null) {
                if (child.name.equals(token)) return child;
                continue;
            }
            try {
                context.put(child.name, child.type.parse(token));
                return child;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
    }
}
