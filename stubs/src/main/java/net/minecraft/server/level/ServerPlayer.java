/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private Input lastClientInput = Input.EMPTY;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    /** Chat shows on the console. */
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public Input getLastClientInput() { return lastClientInput; }
    public void setLastClientInput(Input input) { lastClientInput = input; }
    public boolean hasDisconnected() { return disconnected; }
    public void markDisconnected() { disconnected = true; }

    /**
     * Unlike Minecraft's, this source carries no rotation or permission level, only the server,
     * the player, its level and its position.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, level(), position());
    }
}
