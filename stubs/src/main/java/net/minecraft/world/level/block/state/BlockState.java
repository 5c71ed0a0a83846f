/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public static BlockState of(Block block, List<Property<?>> properties) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.values().get(0));
        return new BlockState(block, values);
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public FluidState getFluidState() { return block.fluid() ? FluidState.FULL : FluidState.EMPTY; }
    /**
     * Colliding blocks get a full cube and others nothing; Minecraft uses each block's own shape.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.collides() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property.getName() + " on " + block);
        return (T) values.get(property);
    }

    /**
     * Checks that the block has the property but not that the value is allowed, and builds a new
     * state on every call, whereas Minecraft rejects such values and returns shared states.
     */
    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        getValue(property);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringBuilder out = new StringBuilder(block.toString()).append('[');
        values.forEach((property, value) -> out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append(property.getName()).append('=').append(value));
        return out.append(']').toString();
    }
}
