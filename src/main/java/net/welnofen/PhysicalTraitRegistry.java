/*
 * Keeps a static table of physical traits keyed by their upper-cased id, together with the id
 * spelling each trait was registered under. registerPhysicalTrait also hands the trait to
 * TraitRegistry, so one call makes the trait available through both registries.
 */
package net.welnofen;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.ellazo.trait.IPhysicalTrait;

import org.slf4j.Logger;

public class PhysicalTraitRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<String, IPhysicalTrait> PHYSICAL_TRAITS = new LinkedHashMap<>();
    private static final Map<String, String> CANONICAL_IDS = new LinkedHashMap<>();

    public static void init() {
        LOGGER.info("Registering JJC Library Physical Traits...");
    }

    public static void registerPhysicalTrait(IPhysicalTrait trait) {
        String rawId = trait.getPhysicalTraitId();
        // Because keys are upper-cased, lookups ignore case: "Strong" and "STRONG" map to the same
        // entry.
        String upper = rawId.toUpperCase();
        if (PHYSICAL_TRAITS.containsKey(upper)) {
            LOGGER.warn("Physical Trait ID conflict: " + upper + ". Overwriting.");
        }
        // A duplicate replaces the stored trait, but the key keeps its first insertion position in
        // the map's iteration order.
        PHYSICAL_TRAITS.put(upper, trait);
        // For a duplicate, the spelling from the most recent registration replaces the earlier
        // one.
        CANONICAL_IDS.put(upper, rawId);
        
        TraitRegistry.registerTrait(trait);
    }
    
    public static Optional<IPhysicalTrait> getPhysicalTrait(String id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(PHYSICAL_TRAITS.get(id.toUpperCase()));
    }

    public static Collection<IPhysicalTrait> getAllPhysicalTraits() { return PHYSICAL_TRAITS.values(); }
    /**
     * Returns a fresh list, so callers can modify it without affecting the registry.
     */
    public static List<String> getAllPhysicalTraitIds() { return new ArrayList<>(CANONICAL_IDS.values()); }
    /**
     * Only this registry's maps are cleared; entries added to TraitRegistry during registration
     * stay there.
     */
    public static void clear() { PHYSICAL_TRAITS.clear(); CANONICAL_IDS.clear(); }
}
