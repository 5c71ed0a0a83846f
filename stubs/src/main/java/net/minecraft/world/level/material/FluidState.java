/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState FULL = new FluidState(false);
}
