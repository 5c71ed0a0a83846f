/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
