/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves a stack's model: its ITEM_MODEL id (else the item's id), looked up as an item model
 * definition at assets/<namespace>/items/<path>.json; a missing definition gives minecraft:missing.
 */
public class ItemModelResolver {
    public static final Identifier MISSING = Identifier.fromNamespaceAndPath("minecraft", "missing");

    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Entity entity) {
        state.clear();
        if (stack.isEmpty()) return;
        Identifier id = stack.get(DataComponents.ITEM_MODEL);
        if (id == null) id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String resource = "/assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
        state.setModel(ItemModelResolver.class.getResource(resource) != null ? id : MISSING);
    }
}
