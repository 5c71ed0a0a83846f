/*
 * Drives the whole program through ConsoleRun scripts and checks the rendered guidance frames and
 * particle dumps. One shared run on a world without a contract is made once in @BeforeAll. It sets
 * scores, teleports, presses keys and clicks buttons, and outputs splits its log into per-command
 * chunks. The tests index those chunks by position, so adding or removing a screen or particles
 * command shifts every later index. The contract test makes two further runs of its own, on
 * folders holding a valid and an invalid comet_integration.json.
 */
package studio.fendavel.guidance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import studio.fendavel.ConsoleRun;

/** J15–J18 from the example console: guidance panel, map contract, lab focus, guide particles. */
class GuidanceTest {
    @TempDir static Path world;
    /** One run on a world without a contract, shared by J15, J17, J18 and the focus rules. */
    private static String out;
    /**
     * Indexed by the order of the screen and particles commands in the script.
     */
    private static List<String> screens, particles;

    @BeforeAll
    static void run() throws Exception {
        // Screen chunks: 0 mission 0, 1 mission 1, 2 hud off, 3 Mission Control open, 4 Density
        // focus, 5 in flight, 6 next lab, 7 after ast_s3 is removed and reset, 8 travel from
        // Earth, 9 straight after the Mars teleport, 10 Regolith focus, 11 after CONTROL, 12 after
        // am_full is removed, 13 after the wait; particle chunks are 0 and 1 near the console, 2
        // after the stone.
        out = ConsoleRun.run(world, "score astro_seen 1", "score astro_mission 0", "score astro_kit 1",
                "score astro_flight 0", "score ast_count 0", "score ast_s2 0", "tick 10", "screen",
                "score astro_mission 1", "tick 10", "screen", "hud off", "screen", "hud on",
                // J18: near the Earth console, then with a stone block in the trail's way
                "score astro_mission 0", "tp minecraft:overworld -20 70 -10 0", "tick 10", "particles", "tick 12", "particles",
                "setblock -22 70 -14 minecraft:stone", "tick 12", "particles", "tp minecraft:overworld 0.5 70 0.5 0",
                // J17: CHECK COPPER focuses Density; then describe's focus rules
                "key J", "tick 2", "screen", "click DISCOVERIES", "click Density", "click CHECK COPPER", "esc",
                "tick 10", "screen", "score astro_flight 1", "tick 10", "screen", "score astro_flight 0",
                "score ast_s2 1", "score ast_s3 0", "tick 10", "screen", "unscore ast_s3", "tick 10", "score ast_s3 0",
                "tick 10", "screen",
                // A Mars lab from Earth gives the travel step; CONTROL clears the focus
                "score astro_mission 1", "score am_full 1", "score mx_count 0", "score mx_s1 0", "key J", "tick 2",
                "click DISCOVERIES", "click NEXT", "click Regolith budget", "click CHECK / ADVANCE",
                "tick 10", "screen", "tp astro:mars 0 70 0", "screen", "tick 10", "screen",
                "key J", "tick 2", "click CONTROL", "esc", "tick 10", "screen", "unscore am_full", "tick 10", "screen",
                // Three seconds of wall time with no update hide the panel.
                ConsoleRun.WAIT + 3200, "screen", "stop");
        // Echoed commands with arguments never match, so only the bare screen and particles
        // commands are collected.
        screens = outputs(out, "screen");
        particles = outputs(out, "particles");
    }

    @Test
    void j15PanelShowsTheServerStepAndHides() {
        assertEquals(14, screens.size(), out);
        String first = screens.get(0);
        assertTrue(first.contains("text 28,12 STEP 1 OF 6: OBSERVE EARTH") && first.contains("EARTH CONSOLE  34 blocks to your right")
                && first.contains("J = Mission Control") && !first.contains("R = Rover"), out);
        assertTrue(screens.get(1).contains("STEP 2 OF 6: GET READY") && !screens.get(1).contains("blocks"), out);
        // hud off leaves no text-draw lines in the frame.
        assertFalse(screens.get(2).contains("  text "), "hud off: " + out);
        assertTrue(screens.get(3).contains("screen: COMET DOCK - Mission Control") && !screens.get(3).contains("OBSERVE EARTH"), out);
        // Taken with no tick after the teleport, so the only state on hand came from the overworld
        // and no text is drawn.
        assertFalse(screens.get(9).contains("  text "), "state still for the overworld: " + out);
        assertTrue(screens.get(12).contains("PUT ON YOUR PRESSURE GEAR") && screens.get(12).contains("J = Mission Control   R = Rover"), out);
        // The WAIT line sleeps 3200 ms of wall time, past the three-second limit, so the panel has
        // gone stale.
        assertFalse(screens.get(13).contains("  text "), "stale after three seconds: " + out);
    }

    @Test
    void j17LabFocusFromMissionControl() {
        assertTrue(screens.get(4).contains("DENSITY: BUILD A COPPER CUBE") && screens.get(4).contains("COPPER SAMPLE  126 blocks to your left"), out);
        assertTrue(screens.get(8).contains("TRAVEL TO YOUR NEXT LAB") && screens.get(8).contains("EARTH ROCKET PAD  6 blocks ahead"), out);
        assertTrue(screens.get(10).contains("REGOLITH: PREPARE THE FURNACE") && screens.get(10).contains("REGOLITH FURNACE  69 blocks"), out);
        // After CONTROL the panel goes back to the plain mission step.
        assertTrue(screens.get(11).contains("ARRIVING ON MARS"), "CONTROL clears the focus: " + out);
    }

    @Test
    void focusYieldsToFlightSkipsFinishedLabsAndDropsWhenTheNextLabIsMissing() {
        assertTrue(screens.get(5).contains("ROCKET IN FLIGHT"), out);
        // With ast_s2 set, the focus passes over the finished Density lab to the Energy lab.
        assertTrue(screens.get(6).contains("ENERGY: SAMPLE DAYLIGHT"), out);
        // Removing ast_s3 makes the next lab missing, which drops the focus; setting it back to 0
        // does not restore it.
        assertTrue(screens.get(7).contains("STEP 1 OF 6: OBSERVE EARTH"), "dropped, not only paused: " + out);
    }

    @Test
    void j18ParticlesFormStarGroundMarkAndTrailThatStopsAtAnObstacle() {
        String open = particles.get(1), blocked = particles.get(2);
        // The open trail has 15 particles, among them a mark at 72.53 above the marker and one at
        // 70.10 near the ground at the same x and z.
        assertTrue(open.contains("[particle] 15 in all") && open.contains("minecraft:wax_on -25.50 72.53 -21.50")
                && open.contains("minecraft:wax_on -25.50 70.10 -21.50") && open.contains("minecraft:wax_on -23.45 70.15 -17.22"), out);
        // The stone at (-22,70,-14) holds the point (-21.73, -13.61), so the trail stops before it
        // and three particles are lost, 15 down to 12.
        assertTrue(blocked.contains("[particle] 12 in all") && blocked.contains("-20.86 70.15 -11.80")
                && !blocked.contains("-21.73 70.15 -13.61"), out);
    }

    @Test
    void j16ContractMovesRouteAndStationsOrDisablesGuidance(@TempDir Path valid, @TempDir Path invalid) throws Exception {
        // Moves the console, adds a hint, places the rover pad, and lists one station, with a
        // custom road block.
        ConsoleRun.write(valid, "comet_integration.json", """
                {"schema_version": 1, "contract_id": "test-map-2", "rover_road_block": "minecraft:black_concrete",
                 "targets": {"earth_console": {"dimension": "minecraft:overworld", "position": [10, 75, 20],
                                               "name": "MOVED CONSOLE", "hint": "Behind the glass door."},
                             "rover_pad": {"dimension": "astro:mars", "position": [40, 70, 0], "name": "ROVER BASE"}},
                 "stations": [{"name": "NORTH DEPOT", "position": [0, 70, -50]}]}""");
        String moved = ConsoleRun.run(valid, "score astro_seen 1", "score astro_mission 0", "score astro_kit 1", "tick 10", "screen",
                "tp minecraft:overworld 10.5 75 20.5", "screen", "score astro_mission 6", "score am_full 1",
                "tp astro:mars 0 70 -40", "tick 10", "screen", "tp astro:mars 36 70 3", "tick 10", "screen", "stop");
        List<String> frames = outputs(moved, "screen");
        assertTrue(frames.get(0).contains("Tip: Behind the glass door.") && frames.get(0).contains("MOVED CONSOLE  22 blocks ahead, above you"), moved);
        // The teleport lands on the centre of the console block (10,75,20).
        assertTrue(frames.get(1).contains("MOVED CONSOLE: at the exact marker"), moved);
        // From (0,70,-40), the depot at (0,70,-50) is 10 blocks away along z.
        assertTrue(frames.get(2).contains("EXPEDITION COMPLETE") && frames.get(2).contains("NORTH DEPOT  10 blocks behind you"), moved);
        // From (36,70,3) to the pad at (40,70,0): sqrt(16 + 9) = 5 blocks.
        assertTrue(frames.get(3).contains("ROVER BASE  5 blocks"), moved);

        // The habitat is placed in the overworld, and that wrong dimension rejects the whole
        // contract.
        ConsoleRun.write(invalid, "comet_integration.json", """
                {"schema_version": 1, "contract_id": "x", "targets": {"habitat": {"dimension": "minecraft:overworld",
                 "position": [1, 70, 1], "name": "HABITAT"}}}""");
        String rejected = ConsoleRun.run(invalid, "score astro_seen 1", "score astro_mission 0", "score astro_kit 1", "tick 10", "screen", "stop");
        assertTrue(rejected.contains("ERROR comet-guidance - Invalid COMET map contract") && rejected.contains("Wrong dimension for habitat"), rejected);
        String frame = outputs(rejected, "screen").get(0);
        // With the contract rejected, the panel shows notes and no distance.
        assertTrue(frame.contains("MISSION NOTES") && frame.contains("Map guidance is unavailable.") && !frame.contains("blocks"), rejected);
    }

    /** The output of each use of the verb, in order: from its echo to the next echoed line. */
    private static List<String> outputs(String text, String verb) {
        List<String> found = new ArrayList<>();
        // The split on newline followed by "> " leaves each chunk starting with its echoed
        // command, and the trailing newline in the check rules out commands with arguments.
        for (String part : text.split("\n> ")) if (part.startsWith(verb + "\n")) found.add(part);
        return found;
    }
}
