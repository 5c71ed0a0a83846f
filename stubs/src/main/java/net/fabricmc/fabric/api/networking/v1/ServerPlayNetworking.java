/* Stand-in for Fabric API (see README): only the members this mod and the example console call. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the in-process connection: receivers by payload type, and the inbound queue. */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public interface Context {
        ServerPlayer player();
        MinecraftServer server();
    }

    private record Inbound(ServerPlayer player, byte[] data) {}

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final List<Inbound> INBOUND = new ArrayList<>();
    private static final List<ServerPlayer> CONNECTED = new ArrayList<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the player is connected and the client registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return CONNECTED.contains(player) && ClientPlayNetworking.hasReceiver(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (!CONNECTED.contains(player)) return;
        ClientPlayNetworking.queue(PayloadTypeRegistry.encode(PayloadTypeRegistry.clientboundPlay(), payload));
    }

    public static boolean hasReceiver(Identifier id) { return RECEIVERS.containsKey(id); }
    public static void connect(ServerPlayer player) { CONNECTED.add(player); }
    public static void disconnect(ServerPlayer player) { CONNECTED.remove(player); INBOUND.removeIf(inbound -> inbound.player() == player); }

    /** Called by the client side: a payload from that player's client, delivered on the next server tick. */
    public static void queue(ServerPlayer player, byte[] data) { INBOUND.add(new Inbound(player, data)); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(MinecraftServer server) {
        List<Inbound> batch = List.copyOf(INBOUND);
        INBOUND.clear();
        for (Inbound inbound : batch) {
            CustomPacketPayload payload = PayloadTypeRegistry.decode(PayloadTypeRegistry.serverboundPlay(), inbound.data());
            PlayPayloadHandler handler = RECEIVERS.get(payload.type().id());
            if (handler == null) continue;
            handler.receive(payload, new Context() {
                @Override public ServerPlayer player() { return inbound.player(); }
                @Override public MinecraftServer server() { return server; }
            });
        }
    }
}
