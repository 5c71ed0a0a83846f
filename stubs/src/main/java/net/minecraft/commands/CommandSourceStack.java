/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Carries no permission level in this stub, unlike the game's source, so nothing here limits which
 * commands it may run.
 */
public final class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;

    public CommandSourceStack(MinecraftServer server, Entity entity, ServerLevel level, Vec3 position) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.position = position;
    }

    public CommandSourceStack withEntity(Entity entity) { return new CommandSourceStack(server, entity, level, position); }
    public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(server, entity, level, position); }
    public CommandSourceStack withPosition(Vec3 position) { return new CommandSourceStack(server, entity, level, position); }

    public String getTextName() { return entity == null ? "Server" : entity.getName().getString(); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Failure feedback goes to the player's chat, or to the server log. */
    public void sendFailure(Component message) {
        // Sends the message as given, while the game shows failure messages to players in red.
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
        else System.out.println("[server] " + message.getString());
    }
}
