/*
 * Test helpers: SERVER boots StandInServer when the class first loads, and the helpers drive it
 * through text commands and read its entities on both the server and client sides. Probe and
 * PhysicalProbe record hook calls, and mutual writes mutual vow entries.
 */
package net.ellazo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.ellazo.trait.IPhysicalTrait;
import net.ellazo.trait.ITrait;
import net.ellazo.vow.BindingVowAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import standin.StandInServer;

/** The stand-in server, booted once with the mod as FML would load it, and a player Dev. */
public final class StandIn {
    /**
     * Every test that uses this class shares one server, so ids and mob types must differ between
     * tests.
     */
    public static final StandInServer SERVER = boot();

    private static StandInServer boot() {
        try {
            StandInServer server = new StandInServer("net.ellazo.JJCLibrary");
            server.run("join Dev");
            return server;
        } catch (Exception e) {
            // Checked failures are wrapped so they can leave the static initializer, which makes
            // the first access to StandIn fail.
            throw new IllegalStateException(e);
        }
    }

    public static String run(String line) { return SERVER.run(line); }

    /** Spawns a mob of its own type, so that @e[type=TYPE] selects it alone. */
    public static LivingEntity mob(String type) {
        run("mob " + type);
        return (LivingEntity) entity("@e[type=" + type + "]");
    }

    public static Entity entity(String selector) {
        // Matches either the exact @e[type=...] string built from the type's name or the name from
        // m_7755_(). With several matches, the last in the values' iteration order wins, and no
        // match throws NoSuchElementException.
        return StandInServer.level.entities.values().stream()
                .filter(e -> selector.equals("@e[type=" + e.m_6095_().name + "]") || selector.equals(e.m_7755_().getString()))
                .reduce((first, last) -> last).orElseThrow();
    }

    /**
     * Resolves the same numeric id in the client level, which is how tests check that a sync
     * arrived; it needs that level to exist.
     */
    public static LivingEntity client(Entity entity) { return (LivingEntity) Minecraft.m_91087_().f_91073_.m_6815_(entity.m_19879_()); }

    /** Adds a mutual vow entry, as nothing in this library writes one. */
    public static void mutual(LivingEntity entity, String vow, UUID partner) {
        // Uses the same vow and partner keys that nullifyMutualVows reads, appends the entry to
        // the existing list and writes the list back.
        ListTag list = entity.getPersistentData().m_128437_(BindingVowAPI.MUTUAL_VOWS_TAG, 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("vow", vow);
        entry.m_128362_("partner", partner);
        list.add(entry);
        entity.getPersistentData().m_128365_(BindingVowAPI.MUTUAL_VOWS_TAG, list);
    }

    /** A trait that records its hooks. */
    public static class Probe implements ITrait {
        public final String id;
        /**
         * Hook names in call order, so tests can assert both which hooks ran and how often.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * These are public and mutable so a test can set what the modifier getters return; they
         * start at neutral values.
         */
        public float damage = 1.0f;
        public double bonus;
        public int priority;

        public Probe(String id) { this.id = id; }

        @Override public String getTraitId() { return id; }
        @Override public int getPriority() { return priority; }
        @Override public float getDamageMultiplier(LivingEntity entity, boolean isWeapon) { return damage; }
        @Override public double getBlackFlashChanceBonus(LivingEntity entity) { return bonus; }
        @Override public void onAdd(LivingEntity entity) { calls.add("add"); }
        @Override public void onRemove(LivingEntity entity) { calls.add("remove"); }
        @Override public void onEntityTick(LivingEntity entity) { calls.add("tick"); }
        @Override public void onEntityHurt(LivingHurtEvent event, LivingEntity victim) { calls.add("hurt"); }
        @Override public void onEntityAttack(LivingHurtEvent event, LivingEntity attacker) { calls.add("attack"); }

        public long count(String call) { return calls.stream().filter(call::equals).count(); }
    }

    public static class PhysicalProbe extends Probe implements IPhysicalTrait {
        public PhysicalProbe(String id) { super(id); }

        /**
         * Both ids come from one field, so a lookup by trait id or by physical id finds the same
         * object unless a subclass overrides one getter.
         */
        @Override public String getPhysicalTraitId() { return id; }
    }
}
