/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
