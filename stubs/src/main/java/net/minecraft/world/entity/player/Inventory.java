/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** The 36 main slots (0..8 the hotbar); armour and offhand live on the player. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public void setChanged() {}
}
