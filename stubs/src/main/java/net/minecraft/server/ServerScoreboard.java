/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
}
