/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.item.equipment;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Keeps only the slot and a nullable asset key; Minecraft's record holds an Optional asset and
 * more settings.
 */
public record Equippable(EquipmentSlot slot, ResourceKey<EquipmentAsset> assetId) {
    public static Builder builder(EquipmentSlot slot) { return new Builder(slot); }

    public static final class Builder {
        private final EquipmentSlot slot;
        private ResourceKey<EquipmentAsset> asset;

        private Builder(EquipmentSlot slot) { this.slot = slot; }
        public Builder setAsset(ResourceKey<EquipmentAsset> asset) { this.asset = asset; return this; }
        public Equippable build() { return new Equippable(slot, asset); }
    }

    @Override public String toString() { return slot.name().toLowerCase(java.util.Locale.ROOT) + (assetId == null ? "" : " " + assetId.identifier()); }
}
