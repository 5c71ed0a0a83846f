/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class ReloadableTexture extends AbstractTexture {
    protected ReloadableTexture(Identifier resourceId) {
    }

    public abstract TextureContents loadContents(ResourceManager manager) throws IOException;

    /** Uploads loaded contents: here the pixels are kept for drawing. */
    public void apply(TextureContents contents) {
        pixels = contents.image().image();
    }
}
