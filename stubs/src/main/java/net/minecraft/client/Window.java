/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client;

public class Window {
    private int guiScaledWidth = 960;
    private int guiScaledHeight = 540;

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }

    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }
}
