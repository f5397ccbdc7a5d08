// Stand-in for the host's server with its integrated client: loads the mods named on its command
// line as FML would, applies their mixin configs to the host procedures, fires
// RegisterCommandsEvent, holds one server level and the client's copy of it (same entity ids), and
// runs typed lines from stdin, commands and host happenings alike, ticking once after each.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;

import net.mcreator.jujutsucraft.procedures.AIActive2Procedure;
import net.mcreator.jujutsucraft.procedures.AIActiveProcedure;
import net.mcreator.jujutsucraft.procedures.CalculateAttackProcedure;
import net.mcreator.jujutsucraft.procedures.SelectedProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mods are built only from the class names given, in that order, rather than found by FML's scan,
 * and there is one dimension with no chunks or distances.
 */
public class StandInServer {
    public static ServerLevel level;
    private final ClientLevel client = new ClientLevel();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, EntityType<?>> types = new HashMap<>();
    private final Set<String> ops = new HashSet<>();

    public StandInServer(String... mods) throws Exception {
        level = new ServerLevel();
        Minecraft.m_91087_().f_91073_ = client;
        for (String mod : mods) {
            Class<?> type = Class.forName(mod);
            if (!type.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(mod + " is not a @Mod class");
            type.getConstructor().newInstance();
            System.out.println("[fml] loaded " + type.getAnnotation(Mod.class).value());
        }
        // Mixins are applied only after every mod constructor has run, whereas the real
        // transformer applies them when a target class first loads, so a procedure called from a
        // constructor runs unchanged here.
        Mixins.load();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) server.run(line);
    }

    /** The player of the integrated client: the first to join. */
    public static ServerPlayer clientPlayer() {
        return level == null || level.players.isEmpty() ? null : level.players.get(0);
    }

    /** Runs one line, ticks once and returns what was printed meanwhile. */
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                captured.write(b);
            }
        }, true));
        try {
            System.out.println("> " + line);
            handle(line);
        } catch (Exception e) {
            System.out.println("error: " + e.getMessage());
        }
        // This is the whole tick: one LivingTickEvent per living entity, with no server, level or
        // player tick events as the real server posts them.
        for (Entity entity : List.copyOf(level.entities.values())) {
            if (entity instanceof LivingEntity living) MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living));
        }
        System.setOut(out);
        return captured.toString();
    }

    private void handle(String line) throws Exception {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "op" -> ops.add(w[1]);
            case "mob" -> spawn(new LivingEntity(type(w), level, name(w[1])), new LivingEntity(type(w), client, name(w[1])));
            case "object" -> spawn(new Entity(type(w), level, name(w[1])), new Entity(type(w), client, name(w[1])));
            case "hurt" -> hurt((LivingEntity) find(w[1]), Float.parseFloat(w[2]), w.length > 3 ? find(w[3]) : null);
            case "respawn" -> respawn((ServerPlayer) find(w[1]));
            case "data" -> data(find(w[1]), w);
            case "run" -> procedure(w[1], find(w[2]));
            case "complete" -> System.out.println("completions: " + dispatcher.complete(line.substring(line.indexOf("complete") + 9).replaceFirst("^/", ""), console()));
            case "as" -> command(line.trim().split(" +", 3)[2], source((ServerPlayer) find(w[1])));
            default -> {
                if (!w[0].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                command(line.trim(), console());
            }
        }
    }

    private void command(String text, CommandSourceStack source) throws Exception {
        System.out.println("-> " + dispatcher.execute(text.substring(1), source));
    }

    private CommandSourceStack console() { return new CommandSourceStack("console", level, null, 4); }

    private CommandSourceStack source(ServerPlayer player) {
        String name = player.m_7755_().getString();
        return new CommandSourceStack(name, level, player, ops.contains(name) ? 4 : 0);
    }

    private Entity find(String selector) {
        List<Entity> found = EntityArgument.find(console(), selector);
        if (found.size() != 1) throw new IllegalArgumentException("no single entity is " + selector);
        return found.get(0);
    }

    private EntityType<?> type(String[] w) {
        Set<String> tags = new HashSet<>();
        for (String tag : Arrays.copyOfRange(w, 2, w.length)) tags.add("jujutsucraft:" + tag);
        return types.computeIfAbsent(w[1], name -> new EntityType<>(name, tags));
    }

    private static String name(String type) { return Character.toUpperCase(type.charAt(0)) + type.substring(1); }

    /** Puts an entity and its client copy in the two levels. */
    private void place(Entity entity, Entity copy) {
        copy.copyIdentity(entity);
        level.entities.put(entity.m_19879_(), entity);
        client.entities.put(copy.m_19879_(), copy);
        if (entity instanceof ServerPlayer player) level.players.add(player);
    }

    private void spawn(Entity entity, Entity copy) {
        place(entity, copy);
        System.out.println("[host] spawned " + entity.m_7755_().getString() + " #" + entity.m_19879_());
        for (ServerPlayer player : List.copyOf(level.players)) {
            // StartTracking goes at once to every other player, with no tracking range, unlike the
            // real server, which fires it when an entity comes into a player's view.
            if (player != entity) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
    }

    private void join(String name) {
        ServerPlayer player = new ServerPlayer(type(new String[] {"join", "player"}), level, name);
        spawn(player, new Player(player.m_6095_(), client, name));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        for (Entity entity : List.copyOf(level.entities.values())) {
            if (entity != player) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
    }

    private void hurt(LivingEntity victim, float amount, Entity attacker) {
        // Only LivingHurtEvent is posted, without the LivingAttackEvent that Forge fires first,
        // and the resulting amount is printed rather than taken off the victim's health.
        LivingHurtEvent event = new LivingHurtEvent(victim, new DamageSource(attacker), amount);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        System.out.println("[host] " + victim.m_7755_().getString() + " hurt: " + (cancelled ? "cancelled" : event.getAmount()));
    }

    /** Death and respawn: a new player object with the old one's id, a fresh client copy. */
    private void respawn(ServerPlayer old) {
        String name = old.m_7755_().getString();
        ServerPlayer player = new ServerPlayer(old.m_6095_(), level, name);
        player.copyIdentity(old);
        level.players.set(level.players.indexOf(old), player);
        level.entities.put(player.m_19879_(), player);
        Player copy = new Player(old.m_6095_(), client, name);
        copy.copyIdentity(player);
        client.entities.put(copy.m_19879_(), copy);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
        System.out.println("[host] " + name + " respawned");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** data TARGET set KEY a,b | bool KEY true|false | remove KEY | show */
    private void data(Entity entity, String[] w) {
        switch (w[2]) {
            case "set" -> {
                ListTag list = new ListTag();
                for (String id : w.length > 4 ? w[4].split(",") : new String[0]) list.add(StringTag.m_129297_(id));
                entity.getPersistentData().m_128365_(w[3], list);
            }
            case "bool" -> entity.getPersistentData().m_128379_(w[3], Boolean.parseBoolean(w[4]));
            case "remove" -> entity.getPersistentData().m_128473_(w[3]);
            default -> {
                String name = entity.m_7755_().getString();
                System.out.println("[server] " + name + " " + entity.getPersistentData());
                System.out.println("[client] " + name + " " + client.m_6815_(entity.m_19879_()).getPersistentData());
            }
        }
    }

    private void procedure(String name, Entity entity) {
        switch (name) {
            case "Selected" -> SelectedProcedure.execute(level, 0, 0, 0, entity);
            case "AIActive" -> AIActiveProcedure.execute(level, 0, 0, 0, entity);
            case "AIActive2" -> AIActive2Procedure.execute(level, 0, 0, 0, entity);
            case "CalculateAttack" -> CalculateAttackProcedure.execute(level, entity);
            default -> throw new IllegalArgumentException("unknown procedure " + name);
        }
    }
}
