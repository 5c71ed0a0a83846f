/*
 * Tests GuidancePlan.step, which turns a Progress record into a Step with id, title, action text
 * and route target. As these tests use it, Progress takes mission, kit, on Mars, sand, ice, table
 * built, furnace built, glass count, flight and gear, in that order. The tests check override
 * priority first, then mission-by-mission steps, the counts shown in action text, and which target
 * each step routes to.
 */
package studio.fendavel.guidance;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import studio.fendavel.guidance.GuidancePlan.Progress;
import studio.fendavel.guidance.GuidancePlan.Step;

class GuidancePlanTest {
    /** A kitted, geared player with no samples or crafts and no flight. */
    private static Step at(int mission, boolean onMars) {
        // Kit and gear both true keep those overrides out of the way, so only mission and place
        // decide the step.
        return GuidancePlan.step(new Progress(mission, true, onMars, 0, 0, false, false, 0, 0, true));
    }

    /** The action text of mission 2 on Mars with the given sample counts. */
    private static String samples(int sand, int ice) {
        return GuidancePlan.step(new Progress(2, true, true, sand, ice, false, false, 0, 0, true)).action();
    }

    @Test
    void overridesApplyInPriorityOrder() {
        // Flight wins even with mission 9, no kit and no gear.
        assertEquals("flight", GuidancePlan.step(new Progress(9, false, true, 0, 0, false, false, 0, 1, false)).id());
        // Out-of-range missions, 7 here and -1 below, give unknown ahead of the missing kit and
        // gear.
        assertEquals("unknown", GuidancePlan.step(new Progress(7, false, true, 0, 0, false, false, 0, 0, false)).id());
        assertEquals("unknown", GuidancePlan.step(new Progress(-1, true, false, 0, 0, false, false, 0, 0, true)).id());
        // A missing kit at mission 2 outranks the missing gear.
        assertEquals("kit", GuidancePlan.step(new Progress(2, false, true, 0, 0, false, false, 0, 0, false)).id());
        assertEquals("gear", GuidancePlan.step(new Progress(6, true, true, 0, 0, false, false, 0, 0, false)).id());
        // Being on Earth during missions 2 to 5 sends the player back to Mars by the Earth pad,
        // even with every sample and craft done and no gear.
        for (int mission = 2; mission <= 5; mission++) {
            Step step = GuidancePlan.step(new Progress(mission, true, false, 8, 2, true, true, 4, 0, false));
            assertEquals("return-mars", step.id());
            assertEquals("earth_pad", step.route());
        }
    }

    @Test
    void observeAndLaunchDependOnPlaceAndGear() {
        assertEquals("earth_console", at(0, false).route());
        assertEquals("return-console", at(0, true).id());
        assertEquals("mars_pad", at(0, true).route());
        assertEquals("launch", at(1, false).id());
        assertEquals("earth_pad", at(1, false).route());
        assertEquals("arriving", at(1, true).id());
        // Mission 1 on Earth without gear gives prepare-launch instead of launch.
        assertEquals("prepare-launch",
                GuidancePlan.step(new Progress(1, true, false, 0, 0, false, false, 0, 0, false)).id());
    }

    @Test
    void samplesCountSandBeforeIceAndClampAtZero() {
        // Sand is counted first, against 8 and shown at 0 when negative; once sand reaches 8, the
        // text counts ice against 2, with the same clamp.
        assertTrue(samples(-3, 5).contains(" 0 of 8 "));
        assertTrue(samples(7, 5).contains(" 7 of 8 "));
        assertTrue(samples(8, 1).contains(" 1 of 2 "));
        assertTrue(samples(8, -1).contains(" 0 of 2 "));
        // 8 sand and 2 ice together finish the sampling step.
        assertEquals("samples-logged", GuidancePlan.step(new Progress(2, true, true, 8, 2, false, false, 0, 0, true)).id());
    }

    @Test
    void fabricationGoesTableFurnaceGlass() {
        // With 4 glass already made, the missing table and then the furnace still come first.
        assertEquals("table", GuidancePlan.step(new Progress(3, true, true, 0, 0, false, false, 4, 0, true)).id());
        assertEquals("furnace", GuidancePlan.step(new Progress(3, true, true, 0, 0, true, false, 4, 0, true)).id());
        // A glass count of -2 is shown as 0 of 4.
        Step glass = GuidancePlan.step(new Progress(3, true, true, 0, 0, true, true, -2, 0, true));
        assertEquals("glass", glass.id());
        assertTrue(glass.action().endsWith(" 0 of 4."), glass.action());
        assertTrue(GuidancePlan.step(new Progress(3, true, true, 0, 0, true, true, 3, 0, true)).action().endsWith(" 3 of 4."));
        assertEquals("workshop", glass.route());
        assertEquals("fabrication-logged", GuidancePlan.step(new Progress(3, true, true, 0, 0, true, true, 4, 0, true)).id());
    }

    @Test
    void laterMissionsPointToHabitatPadsAndRover() {
        assertEquals("habitat", at(4, true).route());
        assertEquals("return", at(5, true).id());
        assertEquals("STEP 6 OF 6: RETURN TO EARTH", at(5, true).title());
        assertEquals("mars_pad", at(5, true).route());
        assertEquals("complete-mars", at(6, true).id());
        assertEquals("rover_pad", at(6, true).route());
        // Mission 6 on Earth ends with an empty route, meaning no target.
        assertEquals("complete", at(6, false).id());
        assertEquals("", at(6, false).route());
    }
}
