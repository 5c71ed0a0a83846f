/*
 * Tests ScienceGuidance, which picks a lab's guidance step from a numeric lab id and a function
 * that reads named flag values. Each test builds that function from name/value pairs, with unset
 * names reading 0, and checks the step's id, title and route. The tests also feed phase values
 * outside the staged range, and previous-lab flags, to show where each lab falls back to its base
 * step.
 */
package studio.fendavel.guidance;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ScienceGuidanceTest {
    /** Steps lab {@code id} with flags given as name/value pairs; unset flags read 0. */
    private static GuidancePlan.Step step(int id, Object... pairs) {
        Map<String, Integer> flags = new HashMap<>();
        // pairs alternate name and Integer value; an odd count or wrong types throw here, inside
        // the test helper.
        for (int i = 0; i < pairs.length; i += 2) flags.put((String) pairs[i], (Integer) pairs[i + 1]);
        // Missing keys read 0, standing for an unset score.
        return ScienceGuidance.step(id, key -> flags.getOrDefault(key, 0));
    }

    @Test
    void flagNamesAndMarsRange() {
        assertEquals("ast_s1", ScienceGuidance.flag(0));
        assertEquals("mx_s1", ScienceGuidance.flag(7));
        assertEquals("mf_done", ScienceGuidance.flag(10));
        // 6 and -1 read false, while 7 and 11 read true.
        assertFalse(ScienceGuidance.mars(6));
        assertTrue(ScienceGuidance.mars(7));
        assertTrue(ScienceGuidance.mars(11));
        assertFalse(ScienceGuidance.mars(-1));
    }

    @Test
    void motionNeedsAPositiveFlagAndEnergyExactlyOne() {
        // Any positive ast_ma means walking to the finish; 0 and negative values restart.
        assertEquals("lab-motion-walk", step(0, "ast_ma", 2).id());
        assertEquals("earth_motion_finish", step(0, "ast_ma", 2).route());
        assertEquals("lab-motion-start", step(0, "ast_ma", 0).id());
        assertEquals("lab-motion-start", step(0, "ast_ma", -1).id());
        // Only exactly 1 gives the waiting step; 2 falls back to the base energy step.
        assertEquals("lab-energy-wait", step(2, "ast_ea", 1).id());
        assertEquals("lab-energy", step(2, "ast_ea", 2).id());
    }

    @Test
    void stagedLabsMapPhasesOneToThreeAndFallBackOtherwise() {
        // Each row holds the lab id, the flag name, then the expected ids for phases 0 to 4; light
        // and circuit define only phases 1 and 2, so their phases 0, 3 and 4 all give the base id.
        String[][] expected = {
                {"4", "ax_lp", "lab-light", "lab-light-cover", "lab-light-restore", "lab-light", "lab-light"},
                {"5", "ax_cp", "lab-circuit", "lab-circuit-on", "lab-circuit-off", "lab-circuit", "lab-circuit"},
                {"7", "mx_rp", "lab-regolith", "lab-regolith-load", "lab-regolith-smelt", "lab-regolith-fit", "lab-regolith"}};
        for (String[] row : expected)
            for (int phase = 0; phase <= 4; phase++)
                assertEquals(row[phase + 2], step(Integer.parseInt(row[0]), row[1], phase).id(), row[1] + " " + phase);
        // Phase 3 of regolith, the fitting step, routes to the frame.
        assertEquals("regolith_frame", step(7, "mx_rp", 3).route());
    }

    @Test
    void waterShowsTransferStepsOnlyForBottlesOneToThree() {
        GuidancePlan.Step bottle = step(6, "ax_wp", 2);
        assertEquals("lab-water-2", bottle.id());
        assertEquals("WATER: TRANSFER BOTTLE 2 OF 3", bottle.title());
        assertEquals("earth_water_destination", bottle.route());
        // 0, a negative value and 4 all fall back to the generic water step.
        for (int value : new int[] {0, -1, 4})
            assertEquals("lab-water", step(6, "ax_wp", value).id());
    }

    @Test
    void iceAndCellWaitForThePreviousLabWhateverTheirPhase() {
        // Neither 0 nor 2 in the previous lab's flag counts as finished, so ice and cell stay on
        // the prerequisite step and route to that lab's station, whatever their own phase.
        for (int value : new int[] {0, 2}) {
            assertEquals("lab-ice-prerequisite", step(8, ScienceGuidance.flag(7), value, "mx_ip", 2).id());
            assertEquals("regolith_furnace", step(8, ScienceGuidance.flag(7), value, "mx_ip", 2).route());
            assertEquals("lab-cell-prerequisite", step(9, ScienceGuidance.flag(8), value, "mx_hp", 1).id());
            assertEquals("ice_cup", step(9, ScienceGuidance.flag(8), value, "mx_hp", 1).route());
        }
        // Ice names phases 1 to 3 and cell only 1 and 2; all other phases give the base id.
        String[] ice = {"lab-ice", "lab-ice-break", "lab-ice-bucket", "lab-ice-fill", "lab-ice"};
        String[] cell = {"lab-cell", "lab-cell-open", "lab-cell-repair", "lab-cell", "lab-cell"};
        for (int phase = 0; phase <= 4; phase++) {
            assertEquals(ice[phase], step(8, "mx_s1", 1, "mx_ip", phase).id());
            assertEquals(cell[phase], step(9, "mx_s2", 1, "mx_hp", phase).id());
        }
        assertEquals("ice_cauldron", step(8, "mx_s1", 1, "mx_ip", 3).route());
    }

    @Test
    void surveyCarriesTheRawPhaseAndPicksTheStation() {
        // Phases 1, 2 and 3 pick the lower, upper and same-datum stations; any other phase, such
        // as 0 or 7, shows the plain datum title.
        assertEquals("survey_lower", step(10, "mf_phase", 1).route());
        assertEquals("SURVEY: STAND ON UPPER", step(10, "mf_phase", 2).title());
        assertEquals("survey_upper", step(10, "mf_phase", 2).route());
        GuidancePlan.Step same = step(10, "mf_phase", 3);
        assertEquals("SURVEY: STAND ON THE SAME DATUM", same.title());
        assertEquals("survey_datum", same.route());
        for (int phase : new int[] {0, 7}) {
            GuidancePlan.Step datum = step(10, "mf_phase", phase);
            // The id keeps the raw phase, so phase 7 gives lab-survey-7.
            assertEquals("lab-survey-" + phase, datum.id());
            assertEquals("SURVEY: STAND ON DATUM", datum.title());
            assertEquals("survey_datum", datum.route());
        }
    }

    @Test
    void unknownLabsGetTheFallbackWithNoTarget() {
        // 11 lies past the last lab even though mars(11) is true, so it is unknown just like -1.
        for (int id : new int[] {-1, 11}) {
            assertEquals("lab-unknown", step(id).id());
            assertEquals("", step(id).route());
        }
    }
}
