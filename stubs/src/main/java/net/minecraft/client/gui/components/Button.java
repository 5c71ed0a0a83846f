/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A clickable widget drawn as a flat grey box with a centred label cut to fit, which runs its
 * press action when onPress is called.
 */
public class Button implements Renderable, GuiEventListener {
    public interface OnPress { void onPress(Button button); }
    public interface CreateNarration { Component createNarrationMessage(Supplier<Component> message); }

    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;

    private int x, y, width, height;
    private Component message;
    private final OnPress onPress;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private boolean hovered;

    /**
     * The narration argument is dropped here, unlike the game's Button, which keeps it for
     * narrating the button.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWidth(int width) { this.width = width; }
    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isHoveredOrFocused() { return hovered || focused; }

    /** What a click does on an active, visible button. */
    public void onPress() { onPress.onPress(this); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        extractContents(graphics, mouseX, mouseY, delta);
    }

    /**
     * Draws a flat fill and outline rather than the game's button sprites.
     */
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(x, y, x + width, y + height, active ? 0xFF4A4A4A : 0xFF2A2A2A);
        graphics.outline(x, y, width, height, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
        var font = Minecraft.getInstance().font;
        String label = font.plainSubstrByWidth(message.getString(), width - 8);
        graphics.text(font, label, x + (width - font.width(label)) / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() { return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION); }
    }
}
