/*
 * Keeps a static table of traits keyed by their upper-cased id, and falls back to
 * PhysicalTraitRegistry for lookups and listings. getTrait checks this registry's own table first.
 * The two listing methods merge both registries, with this registry's entries first and entries
 * that appear in both kept only once.
 */
package net.welnofen;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.ellazo.trait.ITrait;

import org.slf4j.Logger;

public class TraitRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<String, ITrait> TRAITS = new LinkedHashMap<>();
    private static final Map<String, String> CANONICAL_IDS = new LinkedHashMap<>();

    public static void init() {
        LOGGER.info("Registering JJC Library Traits...");
    }

    public static void registerTrait(ITrait trait) {
        String rawId = trait.getTraitId();
        // Upper-casing the key makes registration and lookup ignore case, so two ids that differ
        // only in case overwrite each other.
        String upper = rawId.toUpperCase();
        if (TRAITS.containsKey(upper)) {
            LOGGER.warn("Trait ID conflict: " + upper + ". Overwriting.");
        }
        TRAITS.put(upper, trait);
        CANONICAL_IDS.put(upper, rawId);
    }

    /**
     * Returns empty for null. Otherwise it checks this table first, and only when that misses does
     * it consult the physical trait table, so an entry here takes priority over a physical trait
     * with the same key.
     */
    public static Optional<ITrait> getTrait(String id) {
        if (id == null) return Optional.empty();
        ITrait trait = TRAITS.get(id.toUpperCase());
        if (trait != null) return Optional.of(trait);
        
        // Also check physical traits
        return PhysicalTraitRegistry.getPhysicalTrait(id).map(pt -> (ITrait) pt);
    }

    public static Collection<ITrait> getAllTraits() { 
        // The set drops duplicates, so a physical trait that was also registered here through
        // registerPhysicalTrait is returned only once.
        Set<ITrait> all = new LinkedHashSet<>(TRAITS.values());
        all.addAll(PhysicalTraitRegistry.getAllPhysicalTraits());
        return all;
    }
    
    public static List<String> getAllTraitIds() { 
        // Duplicate ids are removed by exact string match, so two spellings that differ only in
        // case are both listed.
        Set<String> ids = new LinkedHashSet<>(CANONICAL_IDS.values());
        ids.addAll(PhysicalTraitRegistry.getAllPhysicalTraitIds());
        return new ArrayList<>(ids);
    }

    /**
     * Only this table is cleared, so getTrait and the listing methods still return physical traits
     * until PhysicalTraitRegistry.clear is called.
     */
    public static void clear() { TRAITS.clear(); CANONICAL_IDS.clear(); }
}
