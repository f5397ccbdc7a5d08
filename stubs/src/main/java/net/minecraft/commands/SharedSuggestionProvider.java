// Stand-in for Minecraft's SharedSuggestionProvider: suggests the words that start with what was typed.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase();
        for (String word : words) {
            if (word.toLowerCase().startsWith(typed)) builder.suggest(word);
        }
        return builder.buildFuture();
    }
}
