/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity;

/** How a client copy moves toward the positions it is sent; here copies take them directly. */
public class InterpolationHandler {
    protected final Entity entity;
    protected final int steps;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }
}
