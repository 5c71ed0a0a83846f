/*
 * Client entry point that connects the observatory UI to networking. Incoming State payloads are
 * passed as JSON to ObservatoryScreen.sync, and disconnecting clears that cached state. A
 * registered key opens ObservatoryScreen and sends Action(0) at the end of a client tick. The key
 * only works when a player exists, no other screen is open and the server accepts Action payloads.
 */
package studio.fendavel;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class AstroClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ObservatoryNetwork.State.TYPE,
                (payload, context) -> ObservatoryScreen.sync(payload.json()));

        final KeyMapping key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.astro.observatory", 13,
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("astro", "observatory"))));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ObservatoryScreen.clearState());

        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            // Presses buffered within one tick are drained in a loop. After the first one opens a
            // screen, the screen() null check rejects the rest, so only one screen and one
            // Action(0) result.
            while (key.consumeClick()) {
                if (minecraft.player != null && minecraft.gui.screen() == null
                        && ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE)) {
                    minecraft.gui.setScreen(new ObservatoryScreen());
                    ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));
                }
            }
        });
    }
}
