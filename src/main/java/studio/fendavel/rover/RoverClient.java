/*
 * Sets up the client side: it registers the rover renderer and a menu key mapping. On every client
 * tick it drains that key's clicks, opening RoverScreen only when a player exists, no screen is
 * open and the server accepts the action channel. send is the single path from the screen's
 * buttons to the server.
 */
package studio.fendavel.rover;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.KeyMapping;

/** Client keybind, rendering and approved C2S action sender. */
public final class RoverClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(RoverMod.ROVER, RoverRenderer::new);
        KeyMapping menu = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.astro_rover.menu", 21,
                KeyMapping.Category.register(RoverMod.id("rover"))));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued press, so none carries into later ticks.
            while (menu.consumeClick()) {
                if (client.player != null && client.gui.screen() == null
                        && ClientPlayNetworking.canSend(RoverNetwork.Action.TYPE)) {
                    client.gui.setScreen(new RoverScreen());
                }
            }
        });
    }

    public static void send(int actionId) {
        // Mirrors the server's 0 to 3 range, so out-of-range ids are never sent.
        if (actionId >= 0 && actionId <= 3 && ClientPlayNetworking.canSend(RoverNetwork.Action.TYPE)) {
            ClientPlayNetworking.send(new RoverNetwork.Action(actionId));
        }
    }
}
