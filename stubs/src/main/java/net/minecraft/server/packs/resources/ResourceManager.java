/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.server.packs.resources;

import java.io.InputStream;

import net.minecraft.resources.Identifier;

/** Resources come from the class path: assets/<namespace>/<path>. */
public class ResourceManager {
    public InputStream open(Identifier id) {
        return ResourceManager.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath());
    }
}
