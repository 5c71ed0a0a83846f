/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity.player;

public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump) {
    public static final Input EMPTY = new Input(false, false, false, false, false);
}
