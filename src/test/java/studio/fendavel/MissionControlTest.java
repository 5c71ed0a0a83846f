/*
 * Drives Mission Control through one scripted console session and checks its screens, clicks and
 * server replies, grouped as J1 to J8. run() writes two datapack functions into a temporary world
 * and then plays the whole script once in a child process. Each test builds its own Replies over
 * the shared transcript and pulls the output of each command in script order. Replies matches a
 * command's next occurrence after the previous match, so every test depends on the exact order of
 * the script. A command added before an anchor changes what later next() calls return.
 */
package studio.fendavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static studio.fendavel.ConsoleRun.has;

import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import studio.fendavel.ConsoleRun.Replies;

/** Mission Control and its screens (J1-J8), from one run of the example console. */
class MissionControlTest {
    /**
     * Function folder of the world's datapack: a file a/b.mcfunction under it is run as function
     * astro:a/b, as the J3 and J6 command lines show.
     */
    private static final String FUNCTIONS = "datapacks/comet/data/astro/function/";
    /**
     * File name for the screenshot the script takes with shot; j5 reads one pixel from it.
     */
    private static final String SHOT = "icons.png";
    @TempDir static Path world;
    /**
     * Full transcript of the single run, shared by all tests.
     */
    private static String out;

    @BeforeAll
    static void run() throws Exception {
        // The leading # line is a function comment, so only astro_pressure runs; j3 sees it run as
        // the player Dev right after function astro:mode/expedition.
        ConsoleRun.write(world, FUNCTIONS + "mode/expedition.mcfunction", "# chosen by the player\nastro_pressure helmet_teal\n");
        // Target of the TEAL button in J6. No file is written for astro:mode/discovery, so in J3
        // the server reports that function as unknown.
        ConsoleRun.write(world, FUNCTIONS + "mars5/equipment/helmet_teal.mcfunction", "astro_pressure helmet_teal\n");
        // Commands repeat (screen, tick 1, click NEXT), and tests tell them apart only by
        // position. The score lines set the snapshot's values directly, and the final stop ends
        // the run so that ConsoleRun can check the server stopped.
        out = ConsoleRun.run(world,
                // J1 (before astro_seen exists), J2, J4
                "key J", "tick 2", "screen", "esc",
                "score astro_seen 1", "score astro_flight 0", "score astro_mode 1", "score astro_mission 3",
                "score astro_oxygen 80", "score ast_count 1", "score ast_s1 1", "score ast_s2 0",
                "/astro", "tick 1", "screen",
                "score astro_oxygen 60", "tick 20", "screen",
                "esc", "score astro_oxygen 40", "tick 40", "key J", "tick 1", "screen", "tick 1", "screen", "esc",
                "tp astro:mars 0.5 70 0.5", "/observatory", "tick 1", "screen", "esc",
                // J3, back on Earth
                "tp minecraft:overworld 0.5 70 0.5", "score am_seen 1", "score ast_count 0", "key J", "tick 2",
                "click SURVIVAL", "click Expedition", "screen", "tick 1", "screen",
                "esc", "key J", "tick 1", "click SURVIVAL", "click Survival", "tick 10", "click Discovery", "tick 10",
                "unscore astro_seen", "click Expedition", "tick 1", "score astro_seen 1", "tick 20",
                "click DISCOVERIES", "click Density", "unscore ast_count", "click CHECK COPPER", "tick 1", "screen",
                "tick 10", "click PLANETS", "click LAUNCH TO MARS", "tick 1",
                // J5; the tick 10 leaves the launch's 6-tick action window.
                "score astro_mode 2", "score ast_count 2", "score ast_s1 1", "score ax_count 0", "score mx_count 1",
                "score mx_rp 1", "score mf_count 0", "score mf_seen 1", "score mf_done 0", "score mf_phase 2",
                "score mf_y0 7000", "score am_kit 1", "score am_sh 0", "tick 10",
                "key J", "tick 2", "size 1000 600", "click DISCOVERIES", "screen", "click NEXT", "click NEXT", "screen",
                "click JOURNAL", "screen", "size 480 300", "screen", "click SCI", "click PREVIOUS", "screen",
                // J7 from the Traverse profile lab (wide tiles), then J5's reopen on that lab
                "size 960 540", "click DISCOVERIES", "click NEXT", "click Traverse profile", "click FIELD NOTES", "tick 1", "screen",
                "click NEXT", "screen", "size 200 300", "click NEXT", "click NEXT", "click NEXT", "click NEXT", "click NEXT",
                "click NEXT", "size 960 540", "screen", "click BACK TO DISCOVERIES", "esc", "key J", "tick 1", "screen", "shot " + world.resolve(SHOT),
                // J6
                "tick 10", "click SURVIVAL", "click OPEN EQUIPMENT", "click TEAL", "screen", "tick 1", "tick 9", "screen",
                "click READ REPLY / STATUS / HELP", "click NEXT", "screen",
                "size 200 300", "click NEXT", "click NEXT", "click NEXT", "size 960 540", "screen", "click BACK TO EQUIPMENT", "click KIT / SAFETY",
                "click READ EQUIPMENT / SAFETY GUIDE", "tick 1", "screen", "esc", "click BACK TO MISSION CONTROL",
                // J8
                "click JOURNAL", "click FIELD GUIDE", "screen", "unscore ax_count", "tick 20", "screen",
                "click MARS", "click NEXT", "click NEXT", "screen", "click MARS", "size 480 300", "click EQUIPMENT / OXYGEN",
                "screen", "click NEXT", "screen", "click BACK TO JOURNAL", "stop");
    }

    @Test
    void j1KeyJOpensMissionControlAndTheSnapshotFillsIt() {
        // A fresh Replies starts at the top of the transcript, so this test does not depend on how
        // far the other tests have read.
        Replies replies = new Replies(out);
        // The first tick 2 follows key J, so the screen opens within two ticks of the key press.
        assertTrue(replies.next("tick 2").contains("[screen] COMET DOCK - Mission Control"), out);
        // Without astro_seen the snapshot arrives, but the world is not ready.
        has(replies.next("screen"), "screen: COMET DOCK - Mission Control",
                "COMET DOCK datapack unavailable. Your world has not been initialized.");
    }

    @Test
    void j2AstroAndObservatoryOpenAFilledScreen() {
        // The first /astro comes after astro_seen, mode 1, mission 3, O2 80 and one recorded lab
        // are scored, and those values fill the header.
        Replies replies = new Replies(out);
        assertTrue(replies.next("/astro").contains("[command] Dev: astro"), out);
        assertTrue(replies.next("tick 1").contains("[screen] COMET DOCK - Mission Control"), out);
        // Location, mode, O2, objective and discoveries.
        has(replies.next("screen"), "EARTH  |  Expedition  |  O2 80/120  |  DISCOVERIES 1 / 4", "Fabricate supplies",
                "Craft table + furnace after arrival; obtain 4 glass", "Motion / v = d / t", "RECORDED", "NOT YET RECORDED",
                "Prepare an expedition or visit a science lab.");
        // /observatory is sent after tp astro:mars, so the header reads MARS with the O2 40 that
        // the J4 steps left.
        replies.next("/observatory");
        assertTrue(replies.next("tick 1").contains("[screen] COMET DOCK - Mission Control"), out);
        has(replies.next("screen"), "MARS  |  Expedition  |  O2 40/120");
    }

    @Test
    void j3ButtonsPassTheServersGatesAndRunAsThePlayer() {
        Replies replies = new Replies(out);
        // The first click Expedition falls in the J3 block, after the teleport back to Earth.
        replies.next("click Expedition");
        // The client's 10-tick lock disables the action buttons, not the way back.
        has(replies.next("screen"), "button [Expedition] (inactive)", "button [BACK TO EXPLORATION]\n");
        // The function written in run() executes, and its inner astro_pressure line runs as Dev
        // too.
        has(replies.next("tick 1"), "[command] Dev: function astro:mode/expedition\n[command] Dev: astro_pressure helmet_teal\n"
                + "[chat] TEAL helmet selected only.");
        has(replies.next("screen"), "text 20,494 TEAL helmet selected only. Press EQUIP to use your owned pieces.");
        // A fresh screen has no lock, but the server's window of 6 ticks drops Survival.
        replies.next("click Survival");
        assertFalse(replies.next("tick 10").contains("function astro:mode/survival"), out);
        // Discovery comes ten ticks after Survival, past the server's window, so it reaches the
        // server. No discovery file exists, hence the unknown-function chat line, which shows the
        // request ran.
        has(replies.next("tick 10"), "[command] Dev: function astro:mode/discovery\n[chat] Unknown function astro:mode/discovery");
        // Not ready on the server (the client still thinks so): dropped silently.
        replies.next("unscore astro_seen");
        // This tick 1 is the one that follows click Expedition. astro_seen is restored with 20
        // ticks to spare before the DISCOVERIES clicks.
        assertFalse(replies.next("tick 1").contains("[command]"), out);
        // Campus gone since the last snapshot: the server answers with its notice instead.
        replies.next("click CHECK COPPER");
        // ast_count is removed just before CHECK COPPER with no tick between, so the client still
        // offers the button while the server refuses it.
        assertFalse(replies.next("tick 1").contains("function astro:science/density/check"), out);
        has(replies.next("screen"), "Science City labs are unavailable in this world. Your original expedition remains available.");
        // The launch closes the screen at once, and its command appears on the next tick.
        assertTrue(replies.next("click LAUNCH TO MARS").contains("[screen] none"), out);
        assertTrue(replies.next("tick 1").contains("[command] Dev: function astro:travel/launch_mars"), out);
    }

    @Test
    void j4LiveSnapshotsWhileWatchedNoneAfterClosing() {
        Replies replies = new Replies(out);
        replies.next("score astro_oxygen 60");
        // This screen follows tick 20 while Mission Control is open, so the snapshot already
        // carries 60.
        has(replies.next("screen"), "O2 60/120");
        // Closed (action -1) while the score changed: reopening shows the cache, then the reply.
        replies.next("score astro_oxygen 40");
        has(replies.next("screen"), "O2 60/120");
        has(replies.next("screen"), "O2 40/120");
    }

    @Test
    void j5TabsLayoutsLabPagesFieldLabReopenAndIcons() throws Exception {
        Replies replies = new Replies(out);
        replies.next("size 1000 600");
        // At 1000x600 the tabs take full labels and the discovery list starts at lab 1 of 11,
        // whose formula button is inactive.
        has(replies.next("screen"), "[frame] 1000x600", "button [CONTROL]", "button [PLANETS]", "button [SURVIVAL]",
                "button [JOURNAL]", "1/11 MOTION LAB", "button [Motion RECORDED]", "button [FORMULA RECORDED] (inactive)");
        // Each NEXT moves one page of four labs: 1/11, then 5/11, then 9/11, the first lab of page
        // 2 (index 8).
        has(replies.next("screen"), "9/11 ICE RECOVERY LAB", "button [Traverse profile Grade = 100 rise / east r]");
        // The journal's record follows the lab page.
        has(replies.next("screen"), "RECORD 3 / 11 / PAGE 3/3", "Traverse profile / Grade = 100 rise / east run");
        // 480x300 is below the 600 by 400 threshold, so the layout turns compact and the tabs take
        // short labels.
        has(replies.next("screen"), "[frame] 480x300", "FIELD OPERATIONS", "button [CTRL]", "button [LOG]", "button [GUIDE]");
        has(replies.next("screen"), "8/11 Regolith budget / PHASE 2 / 4", "button [LAB NOTES]");
        // Back from the field notes and closed on the Traverse profile lab, Mission Control reopens on it.
        replies.next("click BACK TO DISCOVERIES");
        // This is the first key J after the J7 block's BACK TO DISCOVERIES and esc.
        replies.next("key J");
        // Lab 11/11 is index 10, the catalog's only field lab.
        has(replies.next("screen"), "11/11 TRAVERSE PROFILE LAB");
        // The header's amber telescope: the mask's first row sets columns 6-7, x 36-41 at 22 px from x 20.
        assertEquals(0xFFEDB45E, ImageIO.read(world.resolve(SHOT).toFile()).getRGB(37, 9), out);
    }

    @Test
    void j6EquipmentColoursReplyReaderAndGuide() {
        Replies replies = new Replies(out);
        replies.next("click TEAL");
        // TEAL turns inactive right after the click because of the client's 10-tick lock, and the
        // selection stays UNSELECTED until the server runs the function.
        has(replies.next("screen"), "screen: COMET DOCK Equipment", "Selected helmet: UNSELECTED", "button [TEAL] (inactive)");
        has(replies.next("tick 1"), "[command] Dev: function astro:mars5/equipment/helmet_teal\n[command] Dev: astro_pressure helmet_teal");
        // This screen follows tick 1 and tick 9, ten ticks in all, so TEAL is active again: its
        // line ends with no inactive suffix.
        has(replies.next("screen"), "Selected helmet: TEAL", "button [TEAL]\n");
        replies.next("click READ REPLY / STATUS / HELP");
        // One NEXT reaches page 2 of 4 and enables PREVIOUS.
        has(replies.next("screen"), "REPLY / STATUS / HELP  2 / 4", "button [PREVIOUS]\n");
        // Page 5 of 9 in a narrow window is past the end once wider: the reader reopens on its last page.
        has(replies.next("screen"), "REPLY / STATUS / HELP  4 / 4", "button [NEXT] (inactive)");
        replies.next("click READ EQUIPMENT / SAFETY GUIDE");
        // The guide button runs action 66's function on the next tick and opens the reader at page
        // 1.
        has(replies.next("tick 1"), "[command] Dev: function astro:mars5/equipment/guide");
        has(replies.next("screen"), "REPLY / STATUS / HELP  1 / 4", "Equipment notes are in chat.", "button [BACK TO EQUIPMENT]");
        assertTrue(replies.next("click BACK TO MISSION CONTROL").contains("[screen] COMET DOCK - Mission Control"), out);
    }

    @Test
    void j7FieldNotesFromTheTraverseProfileLab() {
        Replies replies = new Replies(out);
        assertTrue(replies.next("click FIELD NOTES").contains("[screen] COMET DOCK Field Notes"), out);
        // The notes screen opens at once; the field journal function, action 68, follows a tick
        // later.
        has(replies.next("tick 1"), "[command] Dev: function astro:mars6/journal");
        has(replies.next("screen"), "SERVER STATE / UPPER / cyan marker", "PAGE 1 / 7", "button [PREVIOUS] (inactive)");
        // The single NEXT before the narrow resize reaches page 2.
        has(replies.next("screen"), "PAGE 2 / 7", "Datum Y: 70.00", "Lower X / Y / Z: not recorded");
        // Page 8 of 17 in a narrow window is past the end once wider: the notes reopen on their last page.
        has(replies.next("screen"), "PAGE 7 / 7", "button [NEXT] (inactive)");
        assertTrue(replies.next("click BACK TO DISCOVERIES").contains("[screen] COMET DOCK - Mission Control"), out);
    }

    @Test
    void j8FieldGuideTopicsFollowPlanetAndFlags() {
        Replies replies = new Replies(out);
        replies.next("click FIELD GUIDE");
        // Earth topics follow the campus and expansion flags.
        has(replies.next("screen"), "screen: COMET DOCK Field Guide", "EARTH / START HERE", "button [EARTH / FOUR RESEARCH LABS]",
                "button [SOUTH COMMONS / THREE LABS]");
        // ax_count was set to 0 in the J5 block and SOUTH COMMONS still showed. Removing the
        // score, then waiting 20 ticks for a new snapshot, is what drops the topic.
        replies.next("unscore ax_count");
        String withoutExpansion = replies.next("screen");
        assertFalse(withoutExpansion.contains("SOUTH COMMONS"), withoutExpansion);
        has(withoutExpansion, "button [EARTH / FOUR RESEARCH LABS]");
        // MARS followed by two NEXT clicks reaches the last contents page, 3 of 3.
        has(replies.next("screen"), "MARS / DIRECTORY", "CONTENTS 3 / 3", "button [TRAVERSE PROFILE / FIELD SURVEY]");
        has(replies.next("screen"), "EQUIPMENT / OXYGEN", "PAGE 1 / ", "J > SURVIVAL > OPEN EQUIPMENT.");
        has(replies.next("screen"), "PAGE 2 / ");
        assertTrue(replies.next("click BACK TO JOURNAL").contains("[screen] COMET DOCK - Mission Control"), out);
    }
}
