/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.TextureManager;

/** The resource-loading overlay: a plain backdrop and progress bar, fading out once loading ends. */
public class LoadingOverlay {
    private float currentProgress;
    private long fadeOutStart = -1L;

    /** Registers the overlay's own textures; called once when the client starts. */
    public static void registerTextures(TextureManager manager) {
    }

    public void setProgress(float progress) { currentProgress = progress; }
    public void startFadeOut() { fadeOutStart = System.currentTimeMillis(); }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Once fading out, the overlay's own drawing fades away over a second.
        float opacity = fadeOutStart < 0L ? 1.0f : Math.max(0.0f, 1.0f - (System.currentTimeMillis() - fadeOutStart) / 1000.0f);
        int alpha = Math.round(opacity * 255.0f) << 24;
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        graphics.fill(0, 0, width, height, alpha | 0xEF323D);
        int barWidth = width / 2, left = width / 4, y = height * 3 / 4;
        graphics.outline(left - 2, y - 2, barWidth + 4, 10, alpha | 0xFFFFFF);
        graphics.fill(left, y, left + Math.round(barWidth * Math.min(1.0f, currentProgress)), y + 6, alpha | 0xFFFFFF);
    }
}
