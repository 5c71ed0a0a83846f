/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public static final Property<DoubleBlockHalf> HALF = new Property<>("half", List.of(DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER));
    public static final Property<Boolean> OPEN = new Property<>("open", List.of(false, true));

    public DoorBlock() {
        super(true, false, List.of(HALF, OPEN));
    }
}
