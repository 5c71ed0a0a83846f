package studio.fendavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mission Control and its screens (J1-J8), run from the example console. */
class MissionControlTest {
    private static final String FUNCTIONS = "datapacks/comet/data/astro/function/";

    /** Runs the lines, then stop; returns what each `screen` printed, in order, after the whole output. */
    private static List<String> run(Path world, String... lines) throws Exception {
        List<String> all = new ArrayList<>(List.of(lines));
        all.add("stop");
        String out = ConsoleRun.run(world, all.toArray(String[]::new));
        assertTrue(out.contains("[server] stopped") && !out.contains("Exception"), out);
        List<String> parts = new ArrayList<>(List.of(out.split("> screen\n")));
        parts.add(out);
        return parts;
    }

    private static void has(String text, String... expected) {
        for (String line : expected) assertTrue(text.contains(line), line + "\n---\n" + text);
    }

    private static void lacks(String text, String... unexpected) {
        for (String line : unexpected) assertFalse(text.contains(line), line + "\n---\n" + text);
    }

    /** J1 key J, J2 /astro and /observatory, J4 live snapshots while watched, none after closing. */
    @Test
    void opensFromKeyAndCommandsAndFollowsTheScoreboard(@TempDir Path world) throws Exception {
        List<String> frames = run(world, "key J", "tick 2", "screen", "esc",
                "score astro_seen 1", "score astro_flight 0", "score astro_mode 1", "score astro_mission 3",
                "score astro_oxygen 80", "score ast_count 1", "score ast_s1 1", "score ast_s2 0",
                "/astro", "tick 1", "screen",
                "score astro_oxygen 60", "tick 20", "screen",
                "esc", "score astro_oxygen 40", "tick 40", "key J", "tick 1", "screen", "tick 1", "screen",
                "tp astro:mars 0.5 70 0.5", "/observatory", "tick 1", "screen");
        // J1 without astro_seen: the snapshot arrives, but the world is not ready.
        has(frames.get(1), "screen: COMET DOCK - Mission Control",
                "COMET DOCK datapack unavailable. Your world has not been initialized.");
        // J2: the open flag opens a filled screen (location, mode, O2, objective, discoveries).
        has(frames.get(1), "[command] Dev: astro\n> tick 1\n[screen] COMET DOCK - Mission Control");
        has(frames.get(2), "EARTH  |  Expedition  |  O2 80/120  |  DISCOVERIES 1 / 4", "Fabricate supplies",
                "Craft table + furnace after arrival; obtain 4 glass", "Motion / v = d / t", "RECORDED", "NOT YET RECORDED",
                "Prepare an expedition or visit a science lab.");
        // J4: a score change shows unasked within 20 ticks while the screen is open ...
        has(frames.get(3), "O2 60/120");
        // ... and once closed (action -1) no snapshot follows; reopening shows the cache, then the reply.
        has(frames.get(4), "O2 60/120");
        has(frames.get(5), "O2 40/120");
        has(frames.get(6), "MARS  |  Expedition  |  O2 40/120");
    }

    /**
     * J3: a button runs its function as Dev at the end of the server tick and a snapshot follows; the
     * client's 10-tick lock; the server's gates (6-tick action window, not ready, campus notice);
     * launch closes the screen.
     */
    @Test
    void buttonsRunFunctionsThroughTheServersGates(@TempDir Path world) throws Exception {
        ConsoleRun.write(world, FUNCTIONS + "mode/expedition.mcfunction", "# chosen by the player\nastro_pressure helmet_teal\n");
        List<String> frames = run(world, "score astro_seen 1", "score astro_flight 0", "score am_seen 1",
                "score ast_count 0", "score ast_s2 0", "key J", "tick 2",
                "click SURVIVAL", "click Expedition", "screen", "tick 1", "screen",
                // A fresh screen has no lock, but the server's window of 6 ticks drops Survival.
                "esc", "key J", "tick 1", "click SURVIVAL", "click Survival", "tick 10", "click Discovery", "tick 10",
                // Not ready on the server (the client still thinks so): dropped silently.
                "unscore astro_seen", "click Expedition", "tick 1", "score astro_seen 1", "tick 20",
                // Campus gone since the last snapshot: the server answers with its notice.
                "click DISCOVERIES", "click Density", "unscore ast_count", "click CHECK COPPER", "tick 1", "screen",
                "tick 10", "click PLANETS", "click LAUNCH TO MARS", "tick 1");
        String out = frames.get(frames.size() - 1);
        has(frames.get(1), "button [Expedition] (inactive)", "button [BACK TO EXPLORATION]\n");
        has(out, "> tick 1\n[command] Dev: function astro:mode/expedition\n[command] Dev: astro_pressure helmet_teal\n"
                + "[chat] TEAL helmet selected only.");
        has(frames.get(2), "text 20,494 TEAL helmet selected only. Press EQUIP to use your owned pieces.");
        lacks(out, "function astro:mode/survival", "function astro:science/density/check");
        has(out, "[command] Dev: function astro:mode/discovery\n[chat] Unknown function astro:mode/discovery");
        assertTrue(out.indexOf("function astro:mode/expedition") == out.lastIndexOf("function astro:mode/expedition"), out);
        has(frames.get(3), "Science City labs are unavailable in this world. Your original expedition remains available.");
        has(out, "[click] LAUNCH TO MARS\n[screen] none\n> tick 1\n[command] Dev: function astro:travel/launch_mars");
    }

    /** J5 tabs, layouts and lab paging; J6 Equipment; J7 Field notes; J8 Field guide. */
    @Test
    void screensTabsLayoutsAndReaders(@TempDir Path world) throws Exception {
        ConsoleRun.write(world, FUNCTIONS + "mars5/equipment/helmet_teal.mcfunction", "astro_pressure helmet_teal\n");
        List<String> frames = run(world, "score astro_seen 1", "score astro_flight 0", "score astro_mode 2",
                "score ast_count 2", "score ast_s1 1", "score ax_count 0", "score mx_count 1", "score mx_rp 1",
                "score mf_count 0", "score mf_seen 1", "score mf_done 0", "score mf_phase 2", "score mf_y0 7000",
                "score am_seen 1", "score am_kit 1", "score am_sh 0",
                "key J", "tick 2", "size 1000 600", "click DISCOVERIES", "screen", "click NEXT", "click NEXT", "screen",
                "click JOURNAL", "screen", "size 480 300", "screen", "click SCI", "click PREVIOUS", "screen",
                // J7 from the Traverse profile lab (wide tiles)
                "size 960 540", "click DISCOVERIES", "click NEXT", "click Traverse profile", "click FIELD NOTES", "tick 1", "screen",
                "click NEXT", "screen", "click BACK TO DISCOVERIES",
                // J6
                "tick 10", "click SURVIVAL", "click OPEN EQUIPMENT", "click TEAL", "screen", "tick 1", "tick 9", "screen",
                "click READ REPLY / STATUS / HELP", "click NEXT", "screen", "click BACK TO EQUIPMENT", "click KIT / SAFETY",
                "click READ EQUIPMENT / SAFETY GUIDE", "tick 1", "screen", "esc", "click BACK TO MISSION CONTROL",
                // J8
                "click JOURNAL", "click FIELD GUIDE", "screen", "unscore ax_count", "tick 20", "screen",
                "click MARS", "click NEXT", "click NEXT", "screen", "click MARS", "size 480 300", "click EQUIPMENT / OXYGEN",
                "screen", "click NEXT", "screen", "click BACK TO JOURNAL");
        String out = frames.get(frames.size() - 1);
        // J5 wide: five tabs, lab tiles by page, and the journal's record follows the lab page.
        has(frames.get(1), "[frame] 1000x600", "button [CONTROL]", "button [PLANETS]", "button [SURVIVAL]",
                "button [JOURNAL]", "1/11 MOTION LAB", "button [Motion RECORDED]", "button [FORMULA RECORDED] (inactive)");
        has(frames.get(2), "9/11 ICE RECOVERY LAB", "button [Traverse profile Grade = 100 rise / east r]");
        has(frames.get(3), "RECORD 3 / 11 / PAGE 3/3", "Traverse profile / Grade = 100 rise / east run");
        // J5 compact: short tabs, lab by lab.
        has(frames.get(4), "[frame] 480x300", "FIELD OPERATIONS", "button [CTRL]", "button [LOG]", "button [GUIDE]");
        has(frames.get(5), "8/11 Regolith budget / PHASE 2 / 4", "button [LAB NOTES]");
        // J7
        has(out, "[click] FIELD NOTES\n[screen] COMET DOCK Field Notes", "[command] Dev: function astro:mars6/journal");
        has(frames.get(6), "SERVER STATE / UPPER / cyan marker", "PAGE 1 / 7", "button [PREVIOUS] (inactive)");
        has(frames.get(7), "PAGE 2 / 7", "Datum Y: 70.00", "Lower X / Y / Z: not recorded");
        has(out, "[click] BACK TO DISCOVERIES\n[screen] COMET DOCK - Mission Control");
        // J6: a colour sends its action and locks for 10 ticks; the server's reply reaches the reader.
        has(frames.get(8), "screen: COMET DOCK Equipment", "Selected helmet: UNSELECTED", "button [TEAL] (inactive)");
        has(out, "[command] Dev: function astro:mars5/equipment/helmet_teal\n[command] Dev: astro_pressure helmet_teal");
        has(frames.get(9), "Selected helmet: TEAL", "button [TEAL]\n");
        has(frames.get(10), "REPLY / STATUS / HELP  2 / 4", "button [PREVIOUS]\n");
        has(frames.get(11), "REPLY / STATUS / HELP  1 / 4", "Equipment notes are in chat.", "button [BACK TO EQUIPMENT]");
        has(out, "[command] Dev: function astro:mars5/equipment/guide",
                "[click] BACK TO MISSION CONTROL\n[screen] COMET DOCK - Mission Control");
        // J8: Earth topics follow the campus and expansion flags; Mars lists the field survey; a topic pages.
        has(frames.get(12), "screen: COMET DOCK Field Guide", "EARTH / START HERE", "button [EARTH / FOUR RESEARCH LABS]",
                "button [SOUTH COMMONS / THREE LABS]");
        lacks(frames.get(13), "SOUTH COMMONS");
        has(frames.get(13), "button [EARTH / FOUR RESEARCH LABS]");
        has(frames.get(14), "MARS / DIRECTORY", "CONTENTS 3 / 3", "button [TRAVERSE PROFILE / FIELD SURVEY]");
        has(frames.get(15), "EQUIPMENT / OXYGEN", "PAGE 1 / ", "J > SURVIVAL > OPEN EQUIPMENT.");
        has(frames.get(16), "PAGE 2 / ");
        has(out, "[click] BACK TO JOURNAL\n[screen] COMET DOCK - Mission Control");
    }
}
