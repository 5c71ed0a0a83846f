/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GROUND, FIXED
}
