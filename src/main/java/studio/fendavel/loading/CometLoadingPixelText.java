/*
 * Draws text as filled rectangles from a small built-in bitmap font. Each character of KEYS
 * selects the glyph at the same index in ENCODED. A glyph is stored as rows separated by '/', with
 * '#' marking a lit cell, and the rows are split once at class load. width and draw advance by the
 * same amount per glyph, so callers can centre text by measuring it first.
 */
package studio.fendavel.loading;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Tiny pixel font for the loader. */
final class CometLoadingPixelText {
    /**
     * Characters missing here, lowercase letters included, are drawn with the '?' glyph.
     */
    private static final String KEYS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:\u00b7.,!?-/\u2192 %";

    private static final String[] ENCODED = {
            ".###./#...#/#...#/#####/#...#/#...#/#...#", "####./#...#/#...#/####./#...#/#...#/####.",
            ".###./#...#/#..../#..../#..../#...#/.###.", "####./#...#/#...#/#...#/#...#/#...#/####.",
            "#####/#..../#..../####./#..../#..../#####", "#####/#..../#..../####./#..../#..../#....",
            ".###./#...#/#..../#.###/#...#/#...#/.####", "#...#/#...#/#...#/#####/#...#/#...#/#...#",
            "###/.#./.#./.#./.#./.#./###", "..###/...#./...#./...#./#..#./#..#./.##..",
            "#...#/#..#./#.#../##.../#.#../#..#./#...#", "#..../#..../#..../#..../#..../#..../#####",
            "#...#/##.##/#.#.#/#.#.#/#...#/#...#/#...#", "#...#/#...#/##..#/#.#.#/#..##/#...#/#...#",
            ".###./#...#/#...#/#...#/#...#/#...#/.###.", "####./#...#/#...#/####./#..../#..../#....",
            ".###./#...#/#...#/#...#/#.#.#/#..#./.##.#", "####./#...#/#...#/####./#.#../#..#./#...#",
            ".####/#..../#..../.###./....#/....#/####.", "#####/..#../..#../..#../..#../..#../..#..",
            "#...#/#...#/#...#/#...#/#...#/#...#/.###.", "#...#/#...#/#...#/#...#/#...#/.#.#./..#..",
            "#...#/#...#/#...#/#.#.#/#.#.#/#.#.#/.#.#.", "#...#/#...#/.#.#./..#../.#.#./#...#/#...#",
            "#...#/#...#/.#.#./..#../..#../..#../..#..", "#####/....#/...#./..#../.#.../#..../#####",
            ".###./#...#/#..##/#.#.#/##..#/#...#/.###.", "..#../.##../..#../..#../..#../..#../.###.",
            ".###./#...#/....#/...#./..#../.#.../#####", "####./....#/....#/.###./....#/....#/####.",
            "...#./..##./.#.#./#..#./#####/...#./...#.", "#####/#..../####./....#/....#/#...#/.###.",
            ".###./#..../#..../####./#...#/#...#/.###.", "#####/....#/...#./..#../.#.../.#.../.#...",
            ".###./#...#/#...#/.###./#...#/#...#/.###.", ".###./#...#/#...#/.####/....#/....#/.###.",
            "././#/././#/.", "./././#/././.", "././././././#", "../../../../../.#/#.",
            "#/#/#/#/#/./#", ".###./#...#/....#/...#./..#../...../..#..", ".../.../.../###/.../.../...",
            "....#/....#/...#./..#../.#.../#..../#....", "...../..#../...#./#####/...#./..#../.....",
            ".../.../.../.../.../.../...", "##..#/##..#/...#./..#../.#.../#..##/#..##"
    };
    /**
     * Filled once by the static block. A glyph's width is always read from its first row.
     */
    private static final String[][] GLYPHS = new String[ENCODED.length][];
    static {
        for (int i = 0; i < ENCODED.length; i++) GLYPHS[i] = ENCODED[i].split("/");
    }
    private CometLoadingPixelText() {}

    private static String[] glyph(char ch) {
        int index = KEYS.indexOf(ch);
        // An unmapped character falls back to the '?' glyph instead of using index -1.
        return GLYPHS[index < 0 ? KEYS.indexOf('?') : index];
    }

    static int width(String text, int scale) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) width += glyph(text.charAt(i))[0].length() + 1;
        // The trailing gap after the last glyph is removed before scaling. Two 5-column glyphs at
        // scale 2 measure (6 + 6 - 1) * 2 = 22, and an empty string measures 0.
        return Math.max(0, width - 1) * scale;
    }

    static void draw(GuiGraphicsExtractor graphics, String text, int x, int y, int scale, int color) {
        int cursor = x;
        for (int i = 0; i < text.length(); i++) {
            String[] glyph = glyph(text.charAt(i));
            for (int row = 0; row < glyph.length; row++) {
                String source = glyph[row];
                // Consecutive '#' cells in a row merge into one rectangle. A row "#.##." at scale
                // 2 becomes two fills: cursor to cursor + 2, then cursor + 4 to cursor + 8.
                for (int col = 0; col < source.length(); ) {
                    if (source.charAt(col) != '#') { col++; continue; }
                    int start = col++;
                    while (col < source.length() && source.charAt(col) == '#') col++;
                    graphics.fill(cursor + start * scale, y + row * scale,
                            cursor + col * scale, y + (row + 1) * scale, color);
                }
            }
            // The advance is the glyph's column count plus one gap column, times scale, matching
            // what width() counts.
            cursor += (glyph[0].length() + 1) * scale;
        }
    }
}
