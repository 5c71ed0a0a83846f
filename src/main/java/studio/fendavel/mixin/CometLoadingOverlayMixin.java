/*
 * Adds the loading artwork to the resource-loading overlay. Its texture is registered alongside
 * the overlay's own, and the artwork is then drawn over each frame using the overlay's current
 * progress.
 */
package studio.fendavel.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.texture.TextureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.fendavel.loading.CometLoadingArtwork;

@Mixin(LoadingOverlay.class)
public abstract class CometLoadingOverlayMixin {
    @Shadow private float currentProgress;
    @Shadow private long fadeOutStart;

    /**
     * Hooked at the end of the overlay's static texture registration, so the artwork is registered
     * in the same step as the overlay's textures.
     */
    @Inject(method = "registerTextures", at = @At("TAIL"))
    private static void comet$registerArtwork(TextureManager manager, CallbackInfo callback) {
        CometLoadingArtwork.register(manager);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void comet$loadingPicture(GuiGraphicsExtractor graphics, int x, int y, float partial, CallbackInfo callback) {
        // A non-negative fadeOutStart means the overlay has begun fading out, and from then on the
        // artwork is no longer drawn.
        if (fadeOutStart >= 0L) return;
        CometLoadingArtwork.draw(graphics, currentProgress, "Loading resources", false);
    }
}
