/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
    @Override public String toString() { return name; }
}
