/*
 * Defines the single serverbound payload, one action id encoded as a VarInt. Its registered
 * receiver forwards ids 0 to 3, with the sending player, to RoverService.action and silently drops
 * any other value.
 */
package studio.fendavel.rover;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The only client-to-server request is a bounded rover action id. */
public final class RoverNetwork {
    private RoverNetwork() {
    }

    public record Action(int id) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(RoverMod.id("action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Action::id, Action::new);

        @Override
        public Type<Action> type() {
            return TYPE;
        }
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(Action.TYPE, Action.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Action.TYPE, (payload, context) -> {
            // The server repeats the bound check because a client can send any integer.
            if (payload.id() >= 0 && payload.id() <= 3) {
                RoverService.action(context.player(), payload.id());
            }
        });
    }
}
