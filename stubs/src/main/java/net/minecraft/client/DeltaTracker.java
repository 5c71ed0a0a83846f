/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {};
}
