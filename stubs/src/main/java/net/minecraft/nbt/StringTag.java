/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return '"' + value + '"'; }
}
