/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of a level: blocks shared with the server, entities as client copies. */
public class ClientLevel extends Level {
    /** A particle as it was added, kept for the console's particles verb. */
    public record Particle(ParticleOptions type, double x, double y, double z) {}

    private final LongSupplier gameTime;
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks, LongSupplier gameTime) {
        super(dimension, blocks, true);
        this.gameTime = gameTime;
    }

    @Override public long getGameTime() { return gameTime.getAsLong(); }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(particle, x, y, z));
        if (particles.size() > 200) particles.remove(0);
    }

    public List<Particle> particles() { return particles; }
}
