/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The blocks the mod names, a few the tester needs, and any other id as a plain solid block. */
public final class Blocks {
    private Blocks() {}
    public static final Block AIR = register("air", new Block(false, false, List.of()));
    public static final Block STONE = register("stone", new Block(true, false, List.of()));
    public static final Block WATER = register("water", new Block(false, true, List.of()));
    public static final Block LAVA = register("lava", new Block(false, true, List.of()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock());
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(20));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(true, false, List.of()));
    public static final Block CACTUS = register("cactus", new Block(true, false, List.of()));
    public static final Block CAMPFIRE = register("campfire", new Block(true, false, List.of()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(true, false, List.of()));
    public static final Block FIRE = register("fire", new Block(false, false, List.of()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(false, false, List.of()));

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path), block);
    }

    /** Looks a block up by id; an unknown id becomes a solid block (or a button, by its name). */
    public static Block byId(String id) {
        Identifier key = Identifier.parse(id);
        Block block = BuiltInRegistries.BLOCK.getValue(key);
        if (block != null) return block;
        return Registry.register(BuiltInRegistries.BLOCK, key,
                key.getPath().endsWith("_button") ? new ButtonBlock(30) : new Block(true, false, List.of()));
    }
}
