/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private record Task(long due, Runnable task) {}

    private final MinecraftServer server;
    private final List<Task> tasks = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, new HashMap<>(), false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerScoreboard getScoreboard() { return server.getScoreboard(); }
    /**
     * Game time here is the server's tick count, shared by both levels and starting at zero, not a
     * saved per-level clock.
     */
    @Override public long getGameTime() { return server.getTickCount(); }

    @Override
    public void schedule(BlockPos pos, int delay, Runnable task) {
        tasks.add(new Task(getGameTime() + delay, task));
    }

    public void tick() {
        for (Task task : List.copyOf(tasks)) {
            if (task.due() <= getGameTime()) {
                tasks.remove(task);
                task.task().run();
            }
        }
        tickEntities();
    }
}
