/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A button: pressing powers it, and it unpowers by itself after its delay. */
public class ButtonBlock extends Block {
    public static final Property<Boolean> POWERED = new Property<>("powered", List.of(false, true));
    private final int ticksToStayPressed;

    public ButtonBlock(int ticksToStayPressed) {
        super(false, false, List.of(POWERED));
        this.ticksToStayPressed = ticksToStayPressed;
    }

    public void press(BlockState state, Level level, BlockPos pos, Player player) {
        level.setBlock(pos, state.setValue(POWERED, true), 3);
        System.out.println("[world] " + this + " at " + pos + " pressed by " + player.getName().getString());
        level.schedule(pos, ticksToStayPressed, () -> {
            BlockState now = level.getBlockState(pos);
            if (now.is(this)) level.setBlock(pos, now.setValue(POWERED, false), 3);
        });
    }
}
