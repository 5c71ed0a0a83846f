/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DismountHelper {
    private DismountHelper() {}

    /** A floor height is usable when it is finite and below a whole block. */
    public static boolean isBlockFloorValid(double height) {
        return !Double.isInfinite(height) && height < 1.0;
    }

    /** True when the entity's standing box at the target overlaps no solid block. */
    public static boolean canDismountTo(Level level, Vec3 target, LivingEntity entity, Pose pose) {
        AABB box = entity.getBoundingBox();
        double halfWidth = (box.maxX - box.minX) / 2;
        double height = box.maxY - box.minY;
        return level.noBlockCollision(new AABB(target.x - halfWidth, target.y, target.z - halfWidth,
                target.x + halfWidth, target.y + height, target.z + halfWidth).inflate(-1e-5));
    }
}
