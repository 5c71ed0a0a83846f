/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's copy of the player, updated from the server player every client tick. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override public ClientLevel level() { return (ClientLevel) super.level(); }
}
