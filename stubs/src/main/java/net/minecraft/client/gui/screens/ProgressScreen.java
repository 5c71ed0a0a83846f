/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A generic progress screen: header, stage text and a percentage. */
public class ProgressScreen extends Screen {
    private Component header;
    private Component stage;
    private int progress;
    /** Read by the mod's progress-artwork mixin; nothing here sets it. */
    private boolean stop;

    public ProgressScreen() {
        super(Component.literal("Progress"));
    }

    public void progressStartNoAbort(Component header) { this.header = header; }
    public void progressStage(Component stage) { this.stage = stage; progress = 0; }
    public void progressStagePercentage(int progress) { this.progress = progress; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xFF000000);
        if (header != null) graphics.text(font, header.getString(), (width - font.width(header.getString())) / 2, 70, 0xFFFFFFFF, false);
        if (stage != null && progress != 0) {
            String text = stage.getString() + " " + progress + "%";
            graphics.text(font, text, (width - font.width(text)) / 2, 90, 0xFFFFFFFF, false);
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
