// Stand-in for Forge's SimpleChannel: a message is encoded behind its index byte, decoded by the
// registration of that index and handed to the other side's handler, one printed line each.
// Server-bound messages come from the integrated client's player; client-bound ones are handled by
// the integrated client once for each player they reach.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.StandInServer;

public class SimpleChannel {
    private record Registration<M>(int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byClass = new HashMap<>();
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index, direction);
    }

    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, StandInServer.clientPlayer(), "server");
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, player.m_7755_().getString());
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, String to) {
        Registration<M> sent = (Registration<M>) byClass.get(message.getClass());
        if (sent == null || sent.direction != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is not registered " + direction + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(sent.index);
        sent.encoder.accept(message, buf);
        Registration<Object> received = (Registration<Object>) byIndex.get((int) buf.readUnsignedByte());
        Object decoded = received.decoder.apply(buf);
        System.out.println("[net] #" + received.index + " " + decoded.getClass().getSimpleName() + " -> " + to);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        received.consumer.accept(decoded, () -> context);
        if (!context.getPacketHandled()) System.out.println("[net] #" + received.index + " was not marked handled");
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int index, NetworkDirection direction) {
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The handler is stored as given, so it runs directly and must mark the packet handled
         * itself, whereas Forge's consumerMainThread queues it on the main thread and marks the
         * packet handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (byIndex.containsKey(index) || byClass.containsKey(type)) {
                throw new IllegalStateException("Message index " + index + " or " + type.getSimpleName() + " registered twice");
            }
            Registration<M> registration = new Registration<>(index, direction, encoder, decoder, consumer);
            byClass.put(type, registration);
            byIndex.put(index, registration);
        }
    }
}
