/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
    @Override public String toString() { return name; }
}
