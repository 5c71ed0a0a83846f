/*
 * Small pixel-mask icons for Mission Control's tabs, lab tiles and buttons. Each kind is an 8x8
 * mask whose '1' cells are filled in one colour, scaled so the whole mask spans size pixels.
 */
package studio.fendavel;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Holds the icon masks and the static draw routine, and cannot be instantiated.
 */
final class ObservatoryIcons {
    private ObservatoryIcons() {
    }

    /**
     * Each constant lists its rows from top to bottom and each row's characters from left to
     * right. draw uses the number of rows as the grid size in both directions, so every row needs
     * at least as many characters as there are rows.
     */
    enum Kind {
        TELESCOPE("00000011", "00000111", "00001110", "00011100", "00111000", "01010000", "00100000", "01010000"),
        PLANET("00111100", "01111110", "11111111", "11111111", "11111111", "11111111", "01111110", "00111100"),
        FLASK("00111100", "00011000", "00011000", "00011000", "00111100", "01111110", "11111111", "11111111"),
        OXYGEN("00111100", "01000010", "10011001", "10100101", "10100101", "10011001", "01000010", "00111100"),
        JOURNAL("11111110", "10000011", "10111011", "10000011", "10111011", "10000011", "10000011", "11111110"),
        MOTION("00000000", "11110000", "00000000", "11111100", "00000000", "11111111", "00000000", "11110000"),
        ENERGY("00001100", "00011000", "00110000", "01111110", "00001100", "00011000", "00110000", "01100000"),
        GRAVITY("00011000", "00011000", "00011000", "00011000", "11011011", "01111110", "00111100", "00011000"),
        HABITAT("00011000", "00111100", "01111110", "11111111", "01000010", "01011010", "01011010", "01111110"),
        ROCKET("00011000", "00111100", "00111100", "00111100", "00111100", "01111110", "11011011", "10000001");

        private final String[] mask;

        Kind(String... mask) {
            this.mask = mask;
        }
    }

    /**
     * Cell edges come from column * size / cells with integer division, so cells are 2 or 3 px
     * wide and tile the icon without gaps. At size 22, columns 6 and 7 cover x+16 to x+22 (132/8 =
     * 16, 176/8 = 22).
     */
    static void draw(GuiGraphicsExtractor graphics, Kind kind, int x, int y, int size, int color) {
        int cells = kind.mask.length;
        // Only '1' cells are filled; any other character leaves the background showing through.
        for (int row = 0; row < cells; row++)
            for (int column = 0; column < cells; column++)
                if (kind.mask[row].charAt(column) == '1')
                    graphics.fill(x + column * size / cells, y + row * size / cells,
                            x + (column + 1) * size / cells, y + (row + 1) * size / cells, color);
    }
}
