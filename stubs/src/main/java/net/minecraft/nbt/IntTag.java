/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) { return new IntTag(value); }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return Integer.toString(value); }
}
