package net.ellazo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;

public class JJCLibraryAPI {

    private static final List<Consumer<LivingEntity>> ON_SELECTED = new ArrayList<>();

    /**
     * Other mods register here what runs, in registration order, after the host's Selected
     * procedure has cleared an entity.
     */
    public static void registerOnSelected(Consumer<LivingEntity> callback) {
        ON_SELECTED.add(callback);
    }

    public static void executeOnSelected(LivingEntity entity) {
        for (Consumer<LivingEntity> callback : ON_SELECTED) callback.accept(entity);
    }
}
