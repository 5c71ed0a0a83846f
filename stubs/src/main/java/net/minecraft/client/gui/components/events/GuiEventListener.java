/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default void setFocused(boolean focused) {}
    default boolean isFocused() { return false; }
}
