/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    /** Whether the block has a (full-block) collision shape. */
    final boolean collides;
    /** Whether the block holds a fluid. */
    final boolean fluid;
    private final List<Property<?>> properties;
    private BlockState defaultState;

    public Block(boolean collides, boolean fluid, List<Property<?>> properties) {
        this.collides = collides;
        this.fluid = fluid;
        this.properties = properties;
    }

    public BlockState defaultBlockState() {
        if (defaultState == null) defaultState = BlockState.of(this, properties);
        return defaultState;
    }

    public boolean collides() { return collides; }
    public boolean fluid() { return fluid; }
    public List<Property<?>> properties() { return properties; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
