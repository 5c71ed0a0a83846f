/*
 * Registers the bundled splash image as a reloadable texture and, once it has loaded, paints it as
 * a slowly panning cropped background. The wordmark, a progress bar and an optional stage label
 * are drawn over it. register must run first. The texture's load step records the image's aspect
 * ratio and sets the ready flag that draw checks, so draw paints nothing until a load succeeds.
 * Pan timing lives in static fields carried between draw calls.
 */
package studio.fendavel.loading;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.MipmapStrategy;
import net.minecraft.client.renderer.texture.ReloadableTexture;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

/** Client-only presentation of the bundled COMET loading artwork. */
public final class CometLoadingArtwork {
    private static final String RESOURCE = "/assets/astro/textures/gui/loading-mars-v1.png";
    public static final Identifier IMAGE = Identifier.fromNamespaceAndPath("astro", "textures/gui/loading-mars-v1.png");
    /**
     * Written by register and loadContents, read by draw. It stays false if the resource is absent
     * or the image fails to read.
     */
    private static volatile boolean ready;
    private static volatile float artworkAspect = 16.0F / 9.0F;
    private static long panStart;
    private static long lastDraw;

    private CometLoadingArtwork() {}

    public static void register(TextureManager manager) {
        ready = false;
        // Without the image on the classpath nothing is registered, so ready stays false and draw
        // returns at once.
        if (CometLoadingArtwork.class.getResource(RESOURCE) == null) return;
        manager.registerAndLoad(IMAGE, new ArtworkTexture());
    }

    /** Registered only when the required raster is available. */
    private static final class ArtworkTexture extends ReloadableTexture {
        ArtworkTexture() {
            super(IMAGE);
        }

        @Override
        public TextureContents loadContents(ResourceManager manager) throws IOException {
            // Cleared first so a reload that throws leaves draw disabled.
            ready = false;
            try (InputStream input = CometLoadingArtwork.class.getResourceAsStream(RESOURCE)) {
                if (input == null) throw new IOException("Missing COMET loading artwork");
                NativeImage image = NativeImage.read(input);
                // Math.max(1, ...) keeps a zero-height image from dividing by zero.
                artworkAspect = (float) image.getWidth() / Math.max(1, image.getHeight());
                TextureContents contents = new TextureContents(
                        image, new TextureMetadataSection(true, true, MipmapStrategy.MEAN, 0.0F));
                // Set only after the image is read and wrapped. If NativeImage.read throws, the
                // exception propagates and ready stays false.
                ready = true;
                return contents;
            }
        }
    }

    public static void draw(GuiGraphicsExtractor graphics, float progress, String stage, boolean conciseStage) {
        if (!ready) return;
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        if (width < 240 || height < 144) return;
        long now = System.nanoTime();
        // The first draw, or one after a gap of over a second, restarts the pan from its starting
        // edge.
        if (lastDraw == 0L || now - lastDraw > 1_000_000_000L) panStart = now;
        lastDraw = now;
        float windowAspect = (float) width / height;
        // The window's relatively narrower axis is cropped to keep the art undistorted, then both
        // axes shrink by 1.06 to leave slack. A 16:9 window on 16:9 art gives about 0.943 on both
        // axes. A 4:3 window gives sourceU 0.75 / 1.06 ≈ 0.708 and sourceV ≈ 0.943.
        float sourceU = Math.min(1.0F, windowAspect / artworkAspect) / 1.06F;
        float sourceV = Math.min(1.0F, artworkAspect / windowAspect) / 1.06F;
        // The cosine eases offsetU from 1 - sourceU to 0 over 16 seconds and back by 32, sweeping
        // across the slack. The vertical offset only centres the crop.
        float offsetU = (1.0F - sourceU)
                * (float) ((1.0D + Math.cos(((now - panStart) / 16_000_000_000.0D) * Math.PI)) / 2.0D);
        float offsetV = (1.0F - sourceV) / 2.0F;

        graphics.nextStratum();
        graphics.blit(IMAGE, 0, 0, width, height,
                offsetU, offsetU + sourceU, offsetV, offsetV + sourceV);
        drawWordmark(graphics, width, height);
        // The band is taller when the stage label is shown. Its top colour has zero alpha, so it
        // fades in toward the bottom.
        graphics.fillGradient(0, height - (conciseStage ? 40 : 24), width, height, 0x09101B, 0xB009101B);
        // A 320-wide screen gives a 284-wide bar starting at x 18, and the width is capped at 420.
        int barWidth = Math.min(420, width - 36), left = (width - barWidth) / 2, y = height - 14;
        graphics.fill(left, y, left + barWidth, y + 3, 0xFF3C4451);
        // Finite progress of 0 or more fills proportionally, clamped so 1.5 fills exactly. NaN,
        // infinity or a negative value switch to a sliding segment.
        if (Float.isFinite(progress) && progress >= 0.0F) {
            graphics.fill(left, y, left + Math.round(barWidth * Mth.clamp(progress, 0.0F, 1.0F)), y + 3, 0xFFFFB347);
        } else {
            int segment = Math.max(6, barWidth / 5);
            // The segment advances one unit per 18 ms. A 284 bar has a 56 segment wrapping every
            // 228 steps, and Math.max keeps the modulo off zero.
            int sweep = (int) ((now / 18_000_000L) % Math.max(1, barWidth - segment));
            graphics.fill(left + sweep, y, left + sweep + segment, y + 3, 0xFFFFB347);
        }
        if (conciseStage) {
            Font font = Minecraft.getInstance().font;
            // The bar is already drawn, so only the label is skipped.
            if (font == null) return;
            String label = stage == null ? "Preparing your world" : stage;
            if (Float.isFinite(progress) && progress >= 0.0F) {
                // Only determinate progress adds a percentage, so 0.427 becomes "43%".
                label += "  " + Math.round(Mth.clamp(progress, 0.0F, 1.0F) * 100.0F) + "%";
            }
            graphics.text(font, font.plainSubstrByWidth(label, barWidth), left, y - 15, 0xFFD0D9E6, false);
        }
    }

    /** Typeset the splash wordmark over the artwork. */
    private static void drawWordmark(GuiGraphicsExtractor graphics, int width, int height) {
        String comet = "COMET", dock = "DOCK";
        String full = comet + " " + dock;
        String subtitle = "FAN-MADE \u00b7 MINECRAFT: JAVA EDITION";
        String warning = "NOT AN OFFICIAL MINECRAFT PRODUCT";
        // The title scale is the whole number of times the scale-1 title fits in width - 32, held
        // to 1 to 4. A title measuring 100 on a 320-wide screen gets 288 / 100 = 2.
        int titleScale = Math.max(1, Math.min(4, (width - 32) / CometLoadingPixelText.width(full, 1)));
        int subtitleScale = height >= 300 && CometLoadingPixelText.width(subtitle, 2) <= width - 32 ? 2 : 1;
        int titleY = Math.max(10, Math.min(22, height / 18));
        int subY = titleY + 7 * titleScale + 11, warningY = subY + 7 * subtitleScale + 7;
        graphics.fillGradient(0, 0, width, Math.min(height / 2, warningY + 7 * subtitleScale + 18), 0xC509101B, 0x09101B);
        int x = (width - CometLoadingPixelText.width(full, titleScale)) / 2;
        CometLoadingPixelText.draw(graphics, full, x + titleScale, titleY + titleScale, titleScale, 0xB0060B14);
        CometLoadingPixelText.draw(graphics, full, x, titleY, titleScale, 0xFFEEF2FB);
        // width() omits the gap after its last glyph, so adding titleScale restores it and DOCK
        // lands exactly over its place in the full title.
        CometLoadingPixelText.draw(graphics, dock, x + CometLoadingPixelText.width(comet + " ", titleScale)
                + titleScale, titleY, titleScale, 0xFFFFB347);
        CometLoadingPixelText.draw(graphics, subtitle, (width - CometLoadingPixelText.width(subtitle, subtitleScale)) / 2, subY, subtitleScale, 0xFFEEF2FB);
        CometLoadingPixelText.draw(graphics, warning, (width - CometLoadingPixelText.width(warning, subtitleScale)) / 2, warningY, subtitleScale, 0xFFC6D0DF);
    }
}
