/*
 * Draws the loading artwork on top of the world-loading screen after vanilla has drawn it, feeding
 * it the screen's smoothed progress.
 */
package studio.fendavel.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.multiplayer.LevelLoadTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.fendavel.loading.CometLoadingArtwork;

@Mixin(LevelLoadingScreen.class)
public abstract class CometLevelLoadingMixin {
    @Shadow private LevelLoadTracker loadTracker;
    @Shadow private float smoothedProgress;

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void comet$worldPicture(GuiGraphicsExtractor graphics, int x, int y, float partial, CallbackInfo callback) {
        // While the tracker has no progress, -1.0f is passed instead of the smoothed value, which
        // is the same no-progress value the progress-screen mixin sends.
        CometLoadingArtwork.draw(graphics, loadTracker.hasProgress() ? smoothedProgress : -1.0f,
            "Preparing your world", true);
    }
}
