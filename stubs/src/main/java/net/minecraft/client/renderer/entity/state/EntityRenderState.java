/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    /** Packed light: block light in bits 4..7, sky light in bits 20..23. */
    public int lightCoords;
    public int outlineColor;
}
