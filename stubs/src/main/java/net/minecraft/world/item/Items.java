/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The items the mod names, plus any other id the tester gives (created on first use). */
public final class Items {
    private Items() {}
    public static final Item AIR = register("air");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item IRON_CHESTPLATE = register("iron_chestplate");
    public static final Item IRON_LEGGINGS = register("iron_leggings");
    public static final Item IRON_BOOTS = register("iron_boots");
    public static final Item GLASS = register("glass");
    public static final Item PAPER = register("paper");

    private static Item register(String path) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path), new Item());
    }

    public static Item byId(String id) {
        Identifier key = Identifier.parse(id);
        Item item = BuiltInRegistries.ITEM.getValue(key);
        return item != null ? item : Registry.register(BuiltInRegistries.ITEM, key, new Item());
    }
}
