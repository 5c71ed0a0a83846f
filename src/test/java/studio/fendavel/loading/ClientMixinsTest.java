/*
 * Drives the example console once with a single script covering the loading overlay, the
 * world-loading and progress screens, opening three saves, the first frame's platform report and a
 * field-guide page. Each test then reads either the shared transcript or the PNG screenshots that
 * script wrote. The later tests call CometLoadingArtwork.draw directly on an in-memory
 * GuiGraphicsExtractor and count exact pixel colours, with no console involved. The console tests
 * depend on run having finished first, because they read the static out field and the files in
 * dir.
 */
package studio.fendavel.loading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import studio.fendavel.ConsoleRun;

/** J25–J29 from the console (one run shared by the job tests), then CometLoadingArtwork's draw branches. */
class ClientMixinsTest {
    /**
     * Compared with getRGB by exact equality, and getRGB returns ARGB, so each colour keeps a full
     * alpha byte; one channel off makes a pixel count miss.
     */
    private static final int ART = 0xFF09101B, AMBER = 0xFFFFB347, WHITE = 0xFFEEF2FB;

    /**
     * Static, so one temporary folder serves the whole class: the saves, the world and every
     * screenshot live in it.
     */
    @TempDir static Path dir;
    /**
     * The whole console transcript; each command is echoed as "> command" and followed by its
     * output, which is what section slices on.
     */
    private static String out;

    @BeforeAll
    static void run() throws Exception {
        // The marked save carries a comet_dock.world file next to level.dat; plain has only
        // level.dat.
        ConsoleRun.write(dir, "saves/marked/comet_dock.world", "marker");
        ConsoleRun.write(dir, "saves/marked/level.dat", "level");
        ConsoleRun.write(dir, "saves/plain/level.dat", "level");
        // Here the marker name is a directory, and the test expects this save to get the prompt
        // like the plain one.
        Files.createDirectories(dir.resolve("saves/dirmark/comet_dock.world"));
        // The order matters: section cuts from a command to the next later echo of another, so
        // repeated commands such as "screen" and "click Cancel" are told apart by the command
        // before them.
        out = ConsoleRun.run(dir.resolve("world"),
                "loading 0.4", "shot " + dir.resolve("load.png"), "loading fade", "shot " + dir.resolve("fade.png"), "loading off",
                "loading 0.3", "shot " + dir.resolve("again.png"), "loading off",
                "worldload 0.6", "screen", "worldload none", "screen", "shot " + dir.resolve("slide.png"),
                "progress 45 Saving", "screen", "esc",
                "openworld " + dir.resolve("saves/marked"), "screen",
                "openworld " + dir.resolve("saves/plain"), "screen", "click Cancel",
                "openworld " + dir.resolve("saves/dirmark"), "screen", "click Cancel",
                "score astro_seen 1", "score mx_count 0", "tp astro:mars 0.5 70 0.5", "key J", "tick 30",
                "click JOURNAL", "click FIELD GUIDE", "click NEXT", "click M11 / Surface Maintenance Hangar", "screen", "stop");
    }

    /**
     * Starts at the first echo of from and ends at the first echo of to after it. If either echo
     * is missing, indexOf gives -1 and substring throws, so the test fails with an exception
     * rather than an assertion. Example: section("worldload none", "shot") holds the "screen"
     * output printed between those two commands.
     */
    private static String section(String from, String to) {
        int start = out.indexOf("> " + from);
        return out.substring(start, out.indexOf("> " + to, start));
    }

    @Test
    void loadingOverlayShowsArtworkWordmarkAndBarUntilFadeOut() throws Exception {
        BufferedImage load = ImageIO.read(dir.resolve("load.png").toFile());
        // The centre of a 960 by 540 shot lies on the artwork.
        assertEquals(ART, load.getRGB(480, 300), "registered artwork blitted over the overlay's own backdrop");
        // Only the top 60 rows are counted, where the wordmark sits.
        assertTrue(count(load, 0, 60, AMBER) > 100, "DOCK of the pixel-font wordmark");
        // 420-wide bar from x 270 at y 526: 40 % is 168 px.
        assertEquals(AMBER, load.getRGB(270 + 167, 527));
        // The first pixel past the fill already has the track's colour, so the fill stops at
        // exactly 168 px.
        assertEquals(0xFF3C4451, load.getRGB(270 + 168, 527));
        BufferedImage fade = ImageIO.read(dir.resolve("fade.png").toFile());
        assertNotEquals(ART, fade.getRGB(480, 300));
        // Rows 0 to 539 are counted, which is the whole screenshot.
        assertEquals(0, count(fade, 0, 540, AMBER), "nothing of the artwork once fading");
        assertEquals(ART, ImageIO.read(dir.resolve("again.png").toFile()).getRGB(480, 300), "a new overlay draws the artwork again");
    }

    @Test
    void worldLoadingAndProgressScreensDrawArtworkWithLabel() throws Exception {
        // With a fraction the label carries the percentage after two spaces; 0.6 shows as 60%.
        assertTrue(section("worldload 0.6", "worldload none").contains("text 270,511 Preparing your world  60%\n"), out);
        assertTrue(section("worldload none", "shot").contains("text 270,511 Preparing your world\n"), out);
        // Sliding segment: a fifth of the 420 bar, wherever it is.
        assertEquals(84, count(ImageIO.read(dir.resolve("slide.png").toFile()), 527, 528, AMBER));
        // The progress screen uses its own stage text in place of "Preparing your world".
        assertTrue(section("progress 45 Saving", "esc").contains("text 270,511 Saving  45%\n"), out);
    }

    @Test
    void markedWorldSkipsPromptWithBackupOthersPrompt() throws Exception {
        // The slice runs up to the next openworld, so it holds only the marked save's output.
        String marked = section("openworld " + dir.resolve("saves/marked"), "openworld " + dir.resolve("saves/plain"));
        assertTrue(marked.contains("INFO COMET DOCK - COMET DOCK world marked: experimental-settings screen skipped"), out);
        // (?s) lets .* cross lines. The pattern requires the backup toast directly followed by the
        // loaded line, and a later "screen: none".
        assertTrue(marked.matches("(?s).*\\[toast] Backup made: \\S+_marked\\.zip\n\\[world] loaded marked\n.*screen: none\n.*"), out);
        assertFalse(marked.contains("Experimental Settings"), out);
        for (String world : List.of("plain", "dirmark")) {
            // Each slice ends at the first "click Cancel" after that save's openworld, so the two
            // saves are checked separately.
            String other = section("openworld " + dir.resolve("saves/" + world), "click Cancel");
            assertTrue(other.contains("[screen] Experimental Settings") && other.contains("button [Make Backup and Load]"), out);
            assertFalse(other.contains("skipped") || other.contains("[world] loaded"), out);
        }
    }

    @Test
    void presentationAlphaDetectsThePlatformOnceOnTheFirstFrame() {
        // os=linux is fixed in the expected text, while arch comes from the JVM running the test;
        // the renderer value is checked only to be present and not null.
        String line = "ASTRO_PRESENTATION_ALPHA enabled=false, os=linux, arch=" + System.getProperty("os.arch") + ", renderer=";
        assertTrue(section("shot " + dir.resolve("load.png"), "loading fade").contains(line) && !out.contains(line + "null"), out);
        // The same first and last index means the line appears exactly once in the whole
        // transcript.
        assertEquals(out.indexOf(line), out.lastIndexOf(line), out);
    }

    @Test
    void m11GuideTopicReadsRoverText() {
        String guide = section("click M11 / Surface Maintenance Hangar", "stop");
        assertTrue(guide.contains("text 180,146 M11 / Surface Maintenance Hangar"), out);
        assertTrue(guide.contains("Maintenance and cargo displays. The six-wheel driveable rover is called at the marked Rover Station"), out);
        assertTrue(guide.contains("Open the Rover menu, choose CALL ROVER, then right-click your rover."), out);
        assertFalse(guide.contains("no piloted rover"), out);
    }

    // Draw branches, in process (no mixin needed: CometLoadingArtwork is called directly).

    private static GuiGraphicsExtractor draw(int width, int height, float progress, String stage, boolean concise) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        CometLoadingArtwork.draw(graphics, progress, stage, concise);
        return graphics;
    }

    private static List<String> texts(GuiGraphicsExtractor graphics) {
        return graphics.texts().stream().map(text -> text.x() + "," + text.y() + " " + text.text()).toList();
    }

    /**
     * Counts rows y0 (inclusive) to y1 (exclusive) across the full width, so (527, 528) counts one
     * row.
     */
    private static int count(BufferedImage image, int y0, int y1, int color) {
        int n = 0;
        for (int y = y0; y < y1; y++) for (int x = 0; x < image.getWidth(); x++) if (image.getRGB(x, y) == color) n++;
        return n;
    }

    @Test
    void drawBranchesBarAndConciseLabel() {
        // The artwork texture is registered here, because these tests call draw directly and
        // bypass the console.
        CometLoadingArtwork.register(new Minecraft().getTextureManager());
        // 320x180: 284-wide bar from x 18 at y 166, label 15 above it.
        GuiGraphicsExtractor determinate = draw(320, 180, 0.427f, "Saving", true);
        // 0.427 shows as 43%. The label sits at y 151, 15 above the bar at 166.
        assertEquals(List.of("18,151 Saving  43%"), texts(determinate));
        // 284 × 0.427 = 121.3, so 121 px of the bar's row are amber.
        assertEquals(121, count(determinate.image(), 167, 168, AMBER));
        assertEquals(AMBER, determinate.image().getRGB(18, 167));
        // A progress above 1 shows as 100%, and a null stage falls back to "Preparing your world".
        assertEquals(List.of("18,151 Preparing your world  100%"), texts(draw(320, 180, 1.5f, null, true)));
        assertEquals(284, count(draw(320, 180, 1.5f, null, true).image(), 167, 168, AMBER));
        // A negative, NaN or infinite progress switches to the sliding segment with no percentage:
        // a fifth of 284 is 56.8, and 56 px are drawn.
        for (float none : new float[] {-1.0f, Float.NaN, Float.POSITIVE_INFINITY}) {
            GuiGraphicsExtractor sliding = draw(320, 180, none, "Saving", true);
            assertEquals(List.of("18,151 Saving"), texts(sliding));
            assertEquals(56, count(sliding.image(), 167, 168, AMBER));
        }
        // The label is cut to the bar's width; the overlay's non-concise call draws no label at all.
        String cut = draw(320, 180, 0.5f, "x".repeat(80), true).texts().get(0).text();
        // 284 / 6 = 47 characters, so the test expects six pixels per character.
        assertEquals("x".repeat(284 / 6), cut);
        GuiGraphicsExtractor plain = draw(320, 180, 0.5f, "Loading resources", false);
        assertTrue(plain.texts().isEmpty());
        // Half of 284 is 142 px, so the bar still shows without a label.
        assertEquals(142, count(plain.image(), 167, 168, AMBER));
        assertEquals(ART, plain.image().getRGB(160, 90));
        // Too small a screen: nothing at all.
        GuiGraphicsExtractor small = draw(239, 180, 0.5f, "Saving", true);
        assertTrue(small.texts().isEmpty());
        // 0 is a fully transparent, untouched pixel, so nothing at all was drawn at the centre.
        assertEquals(0, small.image().getRGB(120, 90));
    }

    @Test
    void wordmarkDockLiesExactlyOverItsPlaceInTheTitle() {
        CometLoadingArtwork.register(new Minecraft().getTextureManager());
        // 960 by 540 with no label, so the only white and amber in rows 22 to 49 come from the
        // title and its DOCK.
        BufferedImage image = draw(960, 540, 0.5f, null, false).image();
        // Title rows at scale 4 (y 22..50): the white full title shows only left of the amber DOCK.
        int lastWhite = -1, firstAmber = Integer.MAX_VALUE, lastAmber = -1;
        for (int y = 22; y < 50; y++) {
            for (int x = 0; x < 960; x++) {
                if (image.getRGB(x, y) == WHITE) lastWhite = Math.max(lastWhite, x);
                if (image.getRGB(x, y) == AMBER) { firstAmber = Math.min(firstAmber, x); lastAmber = Math.max(lastAmber, x); }
            }
        }
        assertTrue(lastWhite >= 0 && lastWhite < firstAmber, lastWhite + " vs " + firstAmber);
        // COMET DOCK at scale 4 is centred: its right edge mirrors its left.
        int firstWhite = 0;
        while (firstWhite < 960 && count(image.getSubimage(firstWhite, 22, 1, 28), 0, 28, WHITE) == 0) firstWhite++;
        // Allows one pixel of error: with the title centred, the last amber column plus one equals
        // 960 minus the first white column.
        assertEquals(960 - firstWhite, lastAmber + 1, 1);
    }
}
