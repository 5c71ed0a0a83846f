/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A flat world: minecraft:stone at y 69, air elsewhere, plus the blocks that were set. The block
 * map is shared between the server level and the client level of a dimension; every chunk within
 * the world border is loaded.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    public static final int FLOOR_Y = 69;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks;
    private final boolean client;
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks, boolean client) {
        this.dimension = dimension;
        this.blocks = blocks;
        this.client = client;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return client; }
    /** The block map, shared with the other side's copy of this level. */
    public Map<BlockPos, BlockState> blocks() { return blocks; }
    public abstract long getGameTime();

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.getY() == FLOOR_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    public boolean isLoaded(BlockPos pos) {
        return Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000 && pos.getY() >= -64 && pos.getY() < 320;
    }

    /** Height of the floor at pos relative to pos: 1 on a solid block, 0 on a solid block below, else no floor. */
    public double getBlockFloorHeight(BlockPos pos) {
        if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) return 1.0;
        return getBlockState(pos.below()).getCollisionShape(this, pos.below()).isEmpty() ? Double.NEGATIVE_INFINITY : 0.0;
    }

    /** True when no block with collision overlaps the box. */
    public boolean noBlockCollision(AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) return false;
                }
        return true;
    }

    /** No block and no solid entity (other than the given one) overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        if (!noBlockCollision(box)) return false;
        for (Entity other : entities)
            if (other != entity && !other.isRemoved() && other.canBeCollidedWith(entity) && other.getBoundingBox().intersects(box)) return false;
        return true;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities)
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        return found;
    }

    public List<Entity> entities() { return entities; }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public void addParticle(ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Runs the task after the delay in ticks (server levels only). */
    public void schedule(BlockPos pos, int delay, Runnable task) {
    }

    /** Ticks every entity that does not ride another, then places the passengers. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.tick();
            for (Entity passenger : entity.getPassengers()) {
                passenger.rideTick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
