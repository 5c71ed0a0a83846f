/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public record BlockHitResult(Vec3 getLocation, BlockPos getBlockPos) {
}
