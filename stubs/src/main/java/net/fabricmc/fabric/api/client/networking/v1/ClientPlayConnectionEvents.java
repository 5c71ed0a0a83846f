/* Stand-in for Fabric API (see README): only the members this mod and the example console call. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    public interface Disconnect { void onPlayDisconnect(ClientPacketListener handler, Minecraft client); }
}
