/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.phys.shapes;

/** Either a full block or nothing: the stand-in world has only full-block collision. */
public record VoxelShape(boolean isEmpty) {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);
}
