/*
 * Runs the example console three times, each in a fresh world whose comet_integration.json names a
 * rover pad at 10 70 0 on astro:mars. The menus run covers the Rover menu, the commands, and every
 * refusal at the pad; the drive run rides and steers over built courses; the cleanup run exercises
 * each way a rover is removed. Every test builds its own Replies over one transcript and calls
 * next with the commands in the order the script issued them, so each assertion sees the output of
 * that command only. j23 also reads the end of the drive run.
 */
package studio.fendavel.rover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import studio.fendavel.ConsoleRun;
import studio.fendavel.ConsoleRun.Replies;

/** J19–J24 and J30 from the example console, on a world whose contract names a pad at 10 70 0. */
class RoverTest {
    /**
     * Sets the scores and runs the claims that put on the suit. The helmet is left to HELMET, so
     * the menus run can first meet the missing-gear refusal at the pad.
     */
    private static final String[] GEAR = {"score am_seen 1", "score astro_seen 1", "score astro_flight 0", "score am_kit 0",
            "score am_sh 1", "score am_ss 1", "/astro_pressure claim", "/astro_pressure equip_suit"};
    private static final String HELMET = "/astro_pressure equip_helmet";
    /**
     * Chat lines the tests match with contains; BLOCKED and NO_GEAR come from the drive run,
     * NOT_CLEAR from the menus run.
     */
    private static final String READY = "[chat] Your six-wheel Mars rover is ready.";
    private static final String BLOCKED = "[chat] Rover stopped: keep to clear, supported ground.";
    private static final String NO_GEAR = "[chat] Drive on Mars with your full genuine pressure kit worn.";
    private static final String NOT_CLEAR = "[chat] Rover Station needs a clear, supported 3 by 3 space.";
    /**
     * One transcript per console run; the runs share nothing but these strings.
     */
    private static String menus, drive, cleanup;
    @TempDir
    static Path worlds;

    @BeforeAll
    static void runConsole() throws Exception {
        // After the menu clicks, the pad is used once for each refusal in turn: no helmet, too far
        // away, magma under the pad, a stone in its space, the player standing on it. Each tick 10
        // in between lets the action cooldown pass before the next use.
        menus = run(lines(GEAR, "/astro", "tick 3", "screen", "click MARS ROVER", "screen", "click BACK TO PREVIOUS MENU",
                "click SURVIVAL", "click OPEN EQUIPMENT", "screen", "click MARS ROVER", "click BACK TO PREVIOUS MENU", "esc", "esc",
                "key R", "tick", "screen", "click BACK TO EXPLORING",
                "tp astro:mars 6.5 70 0.5", "key R", "tick", "click SHOW STATION / CONTROLS", "tick",
                "tick 10", "use 10 69 0", HELMET,
                "tick 10", "tp astro:mars 30.5 70 30", "use 10 69 0", "/rover call",
                "tick 10", "tp astro:mars 6.5 70 0.5", "setblock 9 69 1 minecraft:magma_block", "use 10 69 0",
                "setblock 9 69 1 minecraft:stone", "setblock 11 71 -1 minecraft:stone", "tick 10", "use 10 69 0",
                "setblock 11 71 -1 minecraft:air", "tp astro:mars 9.5 70 2", "tick 10", "use 10 69 0",
                "tp astro:mars 6.5 70 0.5", "tick 10", "key R", "tick", "screen", "click CALL ROVER AT STATION", "tick", "/rover call",
                "tick 10", "use 10 69 0", "tick 10", "interact", "tick 10", "use 10 69 0", "tick 10", "/rover call", "tick 10", "/rover park",
                "sneak", "tick 10", "key R", "tick", "click PARK MY ROVER", "tick", "entities",
                "tick 10", "/rover park", "tp astro:mars 6.5 70 0.5", "tick 10", "use 10 69 0", "entities", "tick 10", "/rover", "tick 10", "/rover controls", "stop"));
        // Facing east (yaw -90) the rover moves toward +x; its left is -z.
        List<String> course = new ArrayList<>(List.of(lines(GEAR, HELMET, "tp astro:mars 6.5 70 0.5 -90", "/rover call",
                "setblock 10 69 -2 minecraft:water", "tick", "render", "interact", "sneak", "setblock 10 69 -2 minecraft:stone",
                "interact", "input w", "tick 10", "entities", "tick 10", "entities", "input w d", "setblock 13 70 3 minecraft:campfire", "tick 3", "render",
                "input space", "tick 2", "setblock 13 70 3 minecraft:air", "input w a", "tick 20", "entities")));
        // Three runs from the pad toward +x: a step up to a pool, a cliff, a wall three blocks high.
        for (String[] blocks : new String[][] {{"16 70 stone", "17 70 stone", "18 70 stone", "19 69 water"},
                {"16 70 air", "17 70 air", "18 70 air", "19 69 air"}, {"19 69 stone", "18 70 stone", "18 71 stone", "18 72 stone"}}) {
            // Before each run: releases the keys, steps off and parks, so the call below spawns a
            // fresh rover on the pad.
            course.addAll(List.of("input", "sneak", "tick 10", "/rover park", "tick 10"));
            // Each block goes on every z from -2 to 3, six rows across the rover's path, so it
            // cannot pass beside the obstacle.
            for (int z = -2; z <= 3; z++) for (String block : blocks) {
                // Entries read "x y block", for example "19 69 water".
                String[] parts = block.split(" ");
                course.add("setblock " + parts[0] + " " + parts[1] + " " + z + " minecraft:" + parts[2]);
            }
            // W held for 40 ticks, enough to reach the obstacle and stop there.
            course.addAll(List.of("tp astro:mars 6.5 70 0.5 -90", "/rover call", "interact", "input w", "tick 40", "entities"));
        }
        // Taking the helmet off comes last. The run ends with quit while the rover is still out,
        // which j23 checks.
        course.addAll(List.of("give head minecraft:air", "tick", "entities", "interact", "quit"));
        drive = run(course.toArray(new String[0]));
        // 100.5 and 110.5 put the player 90 and 100 blocks from the pad at 10.5, and tick 5980
        // plus tick 40 straddles an idle time of 6000 ticks.
        cleanup = run(lines(GEAR, HELMET, "tp astro:mars 100.5 70 0.5", "/rover call", "tp astro:mars 6.5 70 0.5", "tick 10",
                "/rover call", "tp astro:mars 100.5 70 0.5", "tick 20", "tp astro:mars 110.5 70 0.5", "tick 20", "entities",
                "tp astro:mars 6.5 70 0.5", "/rover call", "tick 5980", "tick 40", "entities",
                "/rover call", "tick 10", "kill", "entities",
                "/rover call", "tick 10", "tp minecraft:overworld 0.5 70 0.5", "tp astro:mars 6.5 70 0.5", "entities",
                "/rover call", "interact", "stop"));
    }

    @Test
    void j19RoverMenuKeyAndButtons() {
        Replies out = new Replies(menus);
        out.next("key R");
        // In the overworld both rover buttons carry the "(inactive)" suffix.
        String overworld = out.next("screen");
        assertTrue(overworld.contains("button [CALL ROVER AT STATION] (inactive)") && overworld.contains("button [PARK MY ROVER] (inactive)"), overworld);
        assertTrue(out.next("click BACK TO EXPLORING").contains("[screen] none"), menus);
        out.next("tp astro:mars 6.5 70 0.5");
        assertTrue(out.next("click SHOW STATION / CONTROLS").contains("[screen] none"), menus);
        assertTrue(out.next("tick").contains("[chat] Mars Rover Station: 10, 70, 0."), menus);
        out.next("tp astro:mars 6.5 70 0.5");
        String mars = out.next("screen");
        // The newline right after each label proves there is no "(inactive)" suffix on Mars.
        assertTrue(mars.contains("button [CALL ROVER AT STATION]\n") && mars.contains("button [PARK MY ROVER]\n"), mars);
        assertTrue(out.next("click CALL ROVER AT STATION").contains("[screen] none"), menus);
        assertTrue(out.next("tick").contains(READY), menus);
        out.next("sneak");
        assertTrue(out.next("click PARK MY ROVER").contains("[screen] none"), menus);
        assertTrue(out.next("tick").contains("[chat] Rover parked."), menus);
        // Parking removes the entity rather than leaving it on the pad.
        assertFalse(out.next("entities").contains("mars_rover"), "parking discards it: " + menus);
    }

    @Test
    void j20RoverCommandsAndTheirCooldown() {
        Replies out = new Replies(menus);
        out.next("click CALL ROVER AT STATION");
        assertFalse(out.next("/rover call").contains("[chat]"), "a second action within 10 ticks is ignored: " + menus);
        // The run is riding at this point, so calling and parking both ask the player to step off
        // first.
        assertTrue(out.next("/rover call").contains("[chat] SHIFT to step off before calling a rover."), menus);
        assertTrue(out.next("/rover park").contains("[chat] SHIFT to step off before parking your rover."), menus);
        // The park right before this one removed the rover, so this reply is the already-parked
        // message.
        assertTrue(out.next("/rover park").contains("[chat] Your rover is already parked."), menus);
        // Both commands answer with the same help line and the station coordinates from the
        // contract.
        for (String command : new String[] {"/rover", "/rover controls"}) {
            String reply = out.next(command);
            assertTrue(reply.contains("[chat] MARS ROVER: open the Rover menu (default R).")
                    && reply.contains("[chat] Mars Rover Station: 10, 70, 0."), reply);
        }
    }

    @Test
    void j21CallAtThePadAndItsRefusals() {
        Replies out = new Replies(menus);
        out.next("tp astro:mars 6.5 70 0.5");
        assertTrue(out.next("use 10 69 0").contains(NO_GEAR), "helmet not worn: " + menus);
        out.next("tp astro:mars 30.5 70 30");
        // PASS means the use is not handled at all from 30 blocks away, while /rover call explains
        // the distance.
        assertTrue(out.next("use 10 69 0").contains("[use] 10 69 0 minecraft:stone: PASS"), "too far from the pad: " + menus);
        assertTrue(out.next("/rover call").contains("[chat] Walk to the Mars Rover Station at 10, 70, 0"), menus);
        assertTrue(out.next("use 10 69 0").contains(NOT_CLEAR), "magma under the pad: " + menus);
        assertTrue(out.next("use 10 69 0").contains(NOT_CLEAR), "a block in the pad's space: " + menus);
        assertTrue(out.next("use 10 69 0").contains(NOT_CLEAR), "the player on the pad: " + menus);
        // A rover called earlier is still out, so a second use only says where it waits.
        assertTrue(out.next("use 10 69 0").contains("[chat] Your rover is waiting at 10, 70, 0."), "one already out: " + menus);
        assertTrue(out.next("use 10 69 0").contains("[chat] SHIFT to step off before calling a rover."), "riding: " + menus);
        out.next("/rover park");
        out.next("/rover park");
        // The two parks clear the riding state and the rover, so the pad can serve a fresh call.
        assertTrue(out.next("use 10 69 0").contains(READY), menus);
        // Spawns at the centre of the pad block, 10.5 and 0.5, with yaw 0.
        assertTrue(out.next("entities").contains(" at (10.50, 70.00, 0.50) yaw 0.0\n"), menus);
    }

    @Test
    void j22RideDriveStopAndStepOff() {
        Replies out = new Replies(drive);
        assertTrue(out.next("interact").contains("server SUCCESS, riding"), drive);
        // Its left (-z at yaw -90) is over water, so the rider steps off on its right.
        assertTrue(out.next("sneak").contains("[server] Dev at (10.50, 70.00, 2.30)\n"), drive);
        out.next("interact");
        // W from rest: 0.012 + 0.024 + ... per tick toward +x, 0.66 blocks in 10 ticks, 2.52 in 20.
        assertTrue(out.next("entities").contains(" at (11.16, 70.00, 0.50) yaw -90.0 carrying Dev"), drive);
        // 0.012 × (1 + ... + 20) = 2.52, so from 10.5 the rover reaches 13.02.
        assertTrue(out.next("entities").contains(" at (13.02, 70.00, 0.50) yaw -90.0 carrying Dev"), drive);
        String turned = out.next("entities");
        // Taken after the W D, space and W A inputs: the yaw has moved from -90 to -120.9 and z
        // has drifted slightly below 0.5.
        assertTrue(turned.contains(" at (16.20, 70.00, -0.03) yaw -120.9 carrying Dev"), turned);
        out.next("/rover park");
        String pool = out.next("tick 40") + out.next("entities");
        // The rover climbs the one-block step to y 71 and stops at x 17.52, short of the pool at x
        // 19.
        assertTrue(pool.contains(BLOCKED) && pool.contains("at (17.52, 71.00, 0.50) yaw -90.0 carrying Dev"), "up the step, stopped at the pool: " + pool);
        out.next("/rover park");
        String cliff = out.next("tick 40") + out.next("entities");
        // With the step gone, the rover stays at y 70 and stops at the same x before the drop.
        assertTrue(cliff.contains(BLOCKED) && cliff.contains("at (17.52, 70.00, 0.50) yaw -90.0 carrying Dev"), "stopped at the cliff: " + cliff);
        out.next("/rover park");
        String wall = out.next("tick 40") + out.next("entities");
        // The wall stands one block nearer, at x 18, so the rover stops a block earlier, at 16.52.
        assertTrue(wall.contains(BLOCKED) && wall.contains("at (16.52, 70.00, 0.50) yaw -90.0 carrying Dev"), "stopped at the wall: " + wall);
        // A gear piece taken off throws the driver off on the next tick, and mounting is refused.
        assertFalse(out.next("entities").contains("carrying"), drive);
        String refused = out.next("interact");
        // The refusal also shows in the interaction's FAIL result, not only in chat.
        assertTrue(refused.contains(NO_GEAR) && refused.contains("server FAIL"), refused);
    }

    @Test
    void j23ParkingAndCleanup() {
        Replies out = new Replies(cleanup);
        assertTrue(out.next("/rover call").contains("[chat] Walk to the Mars Rover Station"), cleanup);
        assertTrue(out.next("/rover call").contains(READY), cleanup);
        // 100.5 − 10.5 = 90 blocks from the pad: the rover stays and nothing is said.
        assertFalse(out.next("tick 20").contains("[chat]"), "90 blocks away it stays: " + cleanup);
        // At 110.5 the player is 100 blocks away, and the idle rover is parked with a message.
        assertTrue(out.next("tick 20").contains("[chat] Your idle rover was parked."), "100 blocks away: " + cleanup);
        assertFalse(out.next("entities").contains("mars_rover"), cleanup);
        assertTrue(out.next("/rover call").contains(READY), cleanup);
        // 5980 ticks stay under the idle limit; the next 40 bring it to 6020, which is past 6000.
        assertFalse(out.next("tick 5980").contains("[chat]"), "idle under 6000 ticks: " + cleanup);
        assertTrue(out.next("tick 40").contains("[chat] Your idle rover was parked."), cleanup);
        assertFalse(out.next("entities").contains("mars_rover"), cleanup);
        // Being killed and the player leaving the dimension and coming back each leave no rover
        // entity.
        for (String cause : new String[] {"kill", "tp astro:mars 6.5 70 0.5"}) {
            assertTrue(out.next("/rover call").contains(READY), cleanup);
            out.next(cause);
            assertFalse(out.next("entities").contains("mars_rover"), cause + ": " + cleanup);
        }
        assertTrue(out.next("interact").contains("riding"), cleanup);
        // stop: the server-stopping event parks the ridden rover before the player leaves.
        assertTrue(out.next("stop").contains("[server] stopping; entities left: player Dev 0 in astro:mars\n"), cleanup);
        // quit: the player leaves with the rover out (the drive run ends so); leaving parks it.
        Replies quit = new Replies(drive);
        quit.next("give head minecraft:air");
        assertTrue(quit.next("entities").contains("mars_rover"), drive);
        assertTrue(quit.next("quit").contains("[server] after Dev left; entities left: none"), drive);
    }

    @Test
    void j24RenderHullSixWheelsAndLightFloor() {
        Replies out = new Replies(drive);
        String still = out.next("render");
        // Seven models, one hull and six wheels, and no "unbalanced" warning in the render output.
        assertTrue(still.contains("7 models\n") && !still.contains("unbalanced"), still);
        assertTrue(still.contains("astro_rover:mars_rover at 0.00 0.38 0.00 scale 0.75 yaw -90.0 roll -0.0 light block 5 sky 15"), still);
        assertEquals(6, count(still, "astro_rover:mars_rover_wheel at "), still);
        // All six wheels share the hull's yaw and light, at scale 0.55.
        assertEquals(6, count(still, "scale 0.55 yaw -90.0 roll -0.0 light block 5 sky 15"), still);
        // Yaw -99.8 after three ticks of W D; the wheels roll by the synced speed, a campfire 3 blocks off gives 12.
        String moving = out.next("render");
        assertTrue(moving.contains("astro_rover:mars_rover at 0.00 0.38 0.00 scale 0.75 yaw -99.8 roll -0.0 light block 12 sky 15"), moving);
        assertEquals(6, count(moving, "scale 0.55 yaw -99.8 roll 136.8 light block 12 sky 15"), moving);
        // Wheel offsets mirror each other through the hull's centre, on both x and z.
        assertTrue(moving.contains("mars_rover_wheel at 0.82 0.28 -0.57 ") && moving.contains("mars_rover_wheel at -0.82 0.28 0.57 "), moving);
    }

    @Test
    void j30MarsRoverButtonOnMissionControlAndEquipment() {
        Replies out = new Replies(menus);
        // Each screen title is paired with its back button; MARS ROVER must be listed right after
        // that button.
        for (String[] screen : new String[][] {{"COMET DOCK - Mission Control", "BACK TO EXPLORATION"},
                {"COMET DOCK Equipment", "BACK TO MISSION CONTROL"}}) {
            String frame = out.next("screen");
            assertTrue(frame.contains("screen: " + screen[0]) && frame.contains("button [" + screen[1] + "]\n  button [MARS ROVER]"), frame);
            // Equal y values put both buttons on the same row.
            assertEquals(textY(frame, screen[1]), textY(frame, "MARS ROVER"), "beside the back button: " + frame);
            assertTrue(out.next("click MARS ROVER").contains("[screen] COMET DOCK - Mars Rover"), menus);
            assertTrue(out.next("click BACK TO PREVIOUS MENU").contains("[screen] " + screen[0]), menus);
        }
    }

    private static String run(String... lines) throws Exception {
        // Each run gets its own subfolder of worlds, so the three runs never share a save.
        Path world = Files.createTempDirectory(worlds, "world");
        // The contract's rover_pad target supplies the 10, 70, 0 that the chat replies quote.
        ConsoleRun.write(world, "comet_integration.json", "{\"schema_version\":1,\"contract_id\":\"rover-test\",\"rover_road_block\":"
                + "\"minecraft:stone\",\"targets\":{\"rover_pad\":{\"name\":\"ROVER PAD\",\"dimension\":\"astro:mars\",\"position\":[10,70,0]}}}");
        return ConsoleRun.run(world, lines);
    }

    /**
     * Returns head's entries followed by tail's, as one array for ConsoleRun.run.
     */
    private static String[] lines(String[] head, String... tail) {
        List<String> all = new ArrayList<>(List.of(head));
        all.addAll(List.of(tail));
        return all.toArray(new String[0]);
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so a match at the very end still counts; the
        // number of pieces minus one is the number of occurrences. Example: "ab.ab." split on a
        // quoted "." gives three pieces, so 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static String textY(String frame, String text) {
        // "  text 270,60 MARS ROVER".split("[ ,]+") gives "", "text", "270", "60", ..., because
        // the leading spaces make an empty first piece, so index 3 is the y.
        for (String line : frame.split("\n")) if (line.matches("  text \\d+,\\d+ " + java.util.regex.Pattern.quote(text))) return line.split("[ ,]+")[3];
        return "none";
    }
}
