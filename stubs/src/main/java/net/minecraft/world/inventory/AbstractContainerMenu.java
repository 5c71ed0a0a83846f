/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** Sends changed slots to the client; the client shares the server's item stacks here. */
    public void broadcastChanges() {}
}
