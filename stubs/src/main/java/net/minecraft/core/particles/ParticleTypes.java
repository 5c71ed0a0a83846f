/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}
    public static final SimpleParticleType WAX_ON = new SimpleParticleType("minecraft:wax_on");
}
