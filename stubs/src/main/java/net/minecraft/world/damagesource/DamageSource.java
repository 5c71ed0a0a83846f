/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
    public static final DamageSource GENERIC_KILL = new DamageSource("genericKill");
}
