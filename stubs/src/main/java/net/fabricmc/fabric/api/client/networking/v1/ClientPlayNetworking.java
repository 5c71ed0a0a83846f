/* Stand-in for Fabric API (see README): only the members this mod and the example console call. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Client side of the in-process connection: receivers by payload type, and the inbound queue. */
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    /**
     * Offers only client and player; the Fabric API context also gives a response sender.
     */
    public interface Context {
        Minecraft client();
        LocalPlayer player();
    }

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final List<byte[]> INBOUND = new ArrayList<>();
    /** The server player this client plays as, while connected. */
    private static ServerPlayer connection;

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when connected and the server registered a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return connection != null && ServerPlayNetworking.hasReceiver(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        if (connection == null) throw new IllegalStateException("Cannot send payloads when not in game");
        ServerPlayNetworking.queue(connection, PayloadTypeRegistry.encode(PayloadTypeRegistry.serverboundPlay(), payload));
    }

    public static boolean hasReceiver(Identifier id) { return RECEIVERS.containsKey(id); }
    public static void connect(ServerPlayer player) { connection = player; }
    public static void disconnect() { connection = null; INBOUND.clear(); }
    public static void queue(byte[] data) { INBOUND.add(data); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(Minecraft client) {
        List<byte[]> batch = List.copyOf(INBOUND);
        INBOUND.clear();
        for (byte[] data : batch) {
            CustomPacketPayload payload = PayloadTypeRegistry.decode(PayloadTypeRegistry.clientboundPlay(), data);
            PlayPayloadHandler handler = RECEIVERS.get(payload.type().id());
            if (handler == null) continue;
            handler.receive(payload, new Context() {
                @Override public Minecraft client() { return client; }
                @Override public LocalPlayer player() { return client.player; }
            });
        }
    }
}
