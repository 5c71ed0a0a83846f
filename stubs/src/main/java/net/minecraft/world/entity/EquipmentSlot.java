/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
