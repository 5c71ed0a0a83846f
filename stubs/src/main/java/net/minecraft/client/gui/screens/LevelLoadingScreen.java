/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;

/** Shown while a world is prepared: the tracker's progress, smoothed, or a note without it. */
public class LevelLoadingScreen extends Screen {
    private LevelLoadTracker loadTracker;
    private float smoothedProgress;

    public LevelLoadingScreen(LevelLoadTracker loadTracker) {
        super(Component.literal("Loading world"));
        this.loadTracker = loadTracker;
    }

    @Override
    public void tick() {
        if (loadTracker.hasProgress()) smoothedProgress += (loadTracker.progress() - smoothedProgress) * 0.5f;
    }

    /** Sets the smoothed value straight to the tracker's, as after enough ticks. */
    public void settle() {
        if (loadTracker.hasProgress()) smoothedProgress = loadTracker.progress();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xFF000000);
        String text = loadTracker.hasProgress() ? Math.round(smoothedProgress * 100) + "%" : "Loading terrain...";
        graphics.text(font, text, (width - font.width(text)) / 2, height / 2, 0xFFFFFFFF, false);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
