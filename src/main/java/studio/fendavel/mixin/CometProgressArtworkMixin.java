/*
 * Overlays the loading artwork on the generic progress screen, labelled with the screen's current
 * stage or header text and scaled from its integer progress.
 */
package studio.fendavel.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.fendavel.loading.CometLoadingArtwork;

@Mixin(ProgressScreen.class)
public abstract class CometProgressArtworkMixin {
    @Shadow private Component header;
    @Shadow private Component stage;
    @Shadow private int progress;
    @Shadow private boolean stop;

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void comet$progressPicture(GuiGraphicsExtractor graphics, int x, int y, float partial, CallbackInfo callback) {
        // Once the screen's stop flag is set, nothing extra is drawn.
        if (stop) return;
        // Stage text takes priority over the header, and when neither is set a fixed label is
        // used.
        String label = stage != null ? stage.getString() : header != null ? header.getString() : "Preparing your world";
        // Progress is a percentage, so 45 becomes 0.45f. Zero or below is sent as -1.0f, the
        // no-progress value.
        CometLoadingArtwork.draw(graphics, progress > 0 ? progress / 100.0f : -1.0f, label, true);
    }
}
