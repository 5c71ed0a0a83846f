/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.server.packs.resources;

/** Handed to texture loaders; the mod reads its resources from the class path itself. */
public class ResourceManager {
}
