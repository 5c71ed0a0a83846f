/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();
    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** Registers the texture and loads its contents now; a failed load is logged and leaves no pixels. */
    public void registerAndLoad(Identifier id, ReloadableTexture texture) {
        textures.put(id, texture);
        try {
            texture.apply(texture.loadContents(resources));
        } catch (IOException exception) {
            System.out.println("[client] Failed to load texture " + id + ": " + exception.getMessage());
        }
    }

    public BufferedImage image(Identifier id) {
        AbstractTexture texture = textures.get(id);
        return texture == null ? null : texture.pixels();
    }
}
