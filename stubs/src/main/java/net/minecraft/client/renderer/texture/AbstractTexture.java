/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture {
    protected BufferedImage pixels;

    public BufferedImage pixels() { return pixels; }
}
