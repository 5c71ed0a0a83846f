/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui;

/** A fixed-width font: 6 pixels a character, 9-pixel lines. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }

    /** The longest prefix that fits in the width. */
    public String plainSubstrByWidth(String text, int width) {
        int fit = Math.max(0, width / 6);
        int count = text.codePointCount(0, text.length());
        return count <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }
}
