/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return value + "b"; }
}
