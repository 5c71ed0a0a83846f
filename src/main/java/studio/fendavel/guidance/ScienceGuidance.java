/*
 * Picks the single guidance step to show for a lab number, given a lookup from flag name to int.
 * Each lab reads its own phase flag and maps values 1, 2 or 3 to follow-up steps. Any other value
 * falls back to that lab's opening step. FLAGS gives one flag name per lab number, and labs 8 and
 * 9 refuse to advance until the flag named by flag(id - 1) is exactly 1. Every returned step id
 * carries the "lab-" prefix added by the private helper.
 */
package studio.fendavel.guidance;

import java.util.function.ToIntFunction;

/** Flag-driven local guidance steps. */
public final class ScienceGuidance {
    private ScienceGuidance() {
    }

    /**
     * Indexed by lab number 0 to 10, in the same order as the cases in step(int, ...). For
     * example, flag(7) is "mx_s1", the name case 8 requires to be exactly 1.
     */
    private static final String[] FLAGS = {
            "ast_s1", "ast_s2", "ast_s3", "ast_s4", "ax_s5", "ax_s6", "ax_s7",
            "mx_s1", "mx_s2", "mx_s3", "mf_done"
    };

    /**
     * Throws ArrayIndexOutOfBoundsException for ids outside 0 to 10, whereas step(int, ...)
     * returns a fallback step for such ids.
     */
    public static String flag(int id) {
        return FLAGS[id];
    }

    /**
     * True for ids 7 and above, which covers cases 7 to 10 in step(int, ...). It is also true for
     * any larger id that step treats as unknown, and false for negatives.
     */
    public static boolean mars(int id) {
        return id >= 7;
    }

    /**
     * All step ids get the "lab-" prefix here, so case 6 with bottle 2 produces "lab-water-2".
     */
    private static GuidancePlan.Step step(String id, String title, String objective, String targetId) {
        return new GuidancePlan.Step("lab-" + id, title, objective, targetId);
    }

    /** A short state-specific action for the selected laboratory. */
    public static GuidancePlan.Step step(int id, ToIntFunction<String> flags) {
        // The flag lookup is queried on every call, so the step reflects the flag values at that
        // moment. Ids without a case reach the default branch instead of throwing.
        return switch (id) {
            // Any positive "ast_ma" selects the walking step, while 0 or a negative value keeps
            // the start instruction.
            case 0 -> flags.applyAsInt("ast_ma") > 0
                    ? step("motion-walk", "MOTION: WALK THE TRACK",
                    "Walk forward from START to FINISH. Stay on the marked track; no flying or teleporting.",
                    "earth_motion_finish")
                    : step("motion-start", "MOTION: START HERE",
                    "Stand behind START. Mission Control > Discoveries > Motion > START & WALK.",
                    "earth_motion");
            case 1 -> step("density", "DENSITY: BUILD A COPPER CUBE",
                    "Build the marked 2 by 2 by 2 cube using 8 copper BLOCKS. Then choose CHECK COPPER in Discoveries.",
                    "earth_density_sample");
            // Only exactly 1 counts as a running sample. A 0, 2 or any other value shows the
            // start-sample instruction again.
            case 2 -> flags.applyAsInt("ast_ea") == 1
                    ? step("energy-wait", "ENERGY: STAY NEAR THE CONSOLE",
                    "The 10-second sample is running. Stay within 8 blocks and wait for the result.",
                    "earth_energy")
                    : step("energy", "ENERGY: SAMPLE DAYLIGHT",
                    "In daylight, choose Discoveries > Energy > START 10s SAMPLE. Keep the detector open to the sky.",
                    "earth_energy");
            case 3 -> step("gravity", "GRAVITY: PLACE AN IRON BLOCK",
                    "Place one iron BLOCK on the marked pedestal. Then choose Discoveries > Gravity > CHECK IRON.",
                    "earth_gravity_sample");
            case 4 -> {
                // Phase 1 covers the roof and 2 restores it. Any other value, including 0 or 3,
                // falls through to the opening record step.
                int phase = flags.applyAsInt("ax_lp");
                if (phase == 1) yield step("light-cover", "LIGHT: COVER THE WINDOW",
                        "Replace all 9 marked roof GLASS blocks with STONE. Wait 2 seconds, then CHECK / ADVANCE.",
                        "earth_light_roof");
                if (phase == 2) yield step("light-restore", "LIGHT: RESTORE THE WINDOW",
                        "Replace those 9 STONE blocks with full GLASS. Wait 2 seconds, then CHECK / ADVANCE.",
                        "earth_light_roof");
                yield step("light", "LIGHT: RECORD THE GLASS WINDOW",
                        "Keep all 9 marked roof cells full GLASS and the sky clear. In daylight choose Light shielding > CHECK / ADVANCE.",
                        "earth_light");
            }
            case 5 -> {
                int phase = flags.applyAsInt("ax_cp");
                if (phase == 1) yield step("circuit-on", "SIGNAL: POWER THE WIRE",
                        "Put a REDSTONE BLOCK in the marked source slot. Keep all 15 dust pieces. Wait 1 second, then CHECK / ADVANCE.",
                        "earth_circuit_source");
                if (phase == 2) yield step("circuit-off", "SIGNAL: SWITCH THE SOURCE OFF",
                        "Mine ONLY the source redstone block. Leave the wire intact. Wait 1 second, then CHECK / ADVANCE.",
                        "earth_circuit_source");
                yield step("circuit", "SIGNAL: RECORD THE UNPOWERED WIRE",
                        "Leave the source slot empty and all 15 dust pieces in place. Choose Redstone signal > CHECK / ADVANCE.",
                        "earth_circuit");
            }
            case 6 -> {
                // Only bottles 1 to 3 get a transfer step, and 0, negatives or 4 and above show
                // the opening record step. Bottle 2 yields id "lab-water-2" and the title TRANSFER
                // BOTTLE 2 OF 3.
                int bottle = flags.applyAsInt("ax_wp");
                if (bottle < 1 || bottle > 3) yield step("water", "WATER: RECORD THE TWO CAULDRONS",
                        "Begin with SOURCE full and DESTINATION empty. Choose Water transfer > CHECK / ADVANCE.",
                        "earth_water");
                yield step("water-" + bottle, "WATER: TRANSFER BOTTLE " + bottle + " OF 3",
                        "Fill one empty bottle at SOURCE, pour it into DESTINATION, then CHECK / ADVANCE. Do not drink it or use a bucket.",
                        "earth_water_destination");
            }
            case 7 -> {
                // Phases 1 to 3 run load, smelt, fit in that order, and 0 or any value above 3
                // shows furnace preparation.
                int phase = flags.applyAsInt("mx_rp");
                if (phase == 1) yield step("regolith-load", "REGOLITH: LOAD 6 RED SAND",
                        "Put exactly 6 RED SAND in the furnace input. Leave fuel empty. CHECK / ADVANCE before adding fuel.",
                        "regolith_furnace");
                if (phase == 2) yield step("regolith-smelt", "REGOLITH: SMELT, THEN CHECK",
                        "Add one COAL. Wait for all 6 GLASS in the output. CHECK / ADVANCE BEFORE taking the glass.",
                        "regolith_furnace");
                if (phase == 3) yield step("regolith-fit", "REGOLITH: FIT 4 GLASS BLOCKS",
                        "Take the glass. Fill the 4 marked frame cells with full GLASS, leaving furnace input/output empty. CHECK / ADVANCE.",
                        "regolith_frame");
                yield step("regolith", "REGOLITH: PREPARE THE FURNACE",
                        "Use the lab supply chest. Empty furnace input, fuel and output; keep the 4 frame cells AIR. Choose Regolith budget > CHECK / ADVANCE.",
                        "regolith_furnace");
            }
            case 8 -> {
                // The prerequisite is tested before the phase. While "mx_s1" is anything but 1,
                // the "mx_ip" value is ignored and the step targets the regolith furnace.
                if (flags.applyAsInt("mx_s1") != 1)
                    yield step("ice-prerequisite", "ICE: FINISH REGOLITH FIRST",
                            "Record the Regolith budget discovery, then return to Ice recovery.",
                            "regolith_furnace");
                int phase = flags.applyAsInt("mx_ip");
                if (phase == 1) yield step("ice-break", "ICE: MAKE A WATER SOURCE",
                        "Break the ordinary ice with the supplied unenchanted IRON PICKAXE. CHECK / ADVANCE before collecting the water.",
                        "ice_cup");
                if (phase == 2) yield step("ice-bucket", "ICE: COLLECT THE WATER",
                        "Use the empty BUCKET on the water source. Hold the WATER BUCKET and CHECK / ADVANCE before filling the cauldron.",
                        "ice_cup");
                if (phase == 3) yield step("ice-fill", "ICE: FILL THE CAULDRON",
                        "Pour the WATER BUCKET into the empty cauldron. Hold the returned empty BUCKET, then CHECK / ADVANCE.",
                        "ice_cauldron");
                yield step("ice", "ICE: PREPARE THE CUP",
                        "Use the lab supply chest. Start with ordinary ICE in the cup and an empty cauldron. Choose Ice recovery > CHECK / ADVANCE.",
                        "ice_cup");
            }
            case 9 -> {
                // The same gate applies one lab later. Unless "mx_s2" is exactly 1, the step
                // targets the ice cup whatever "mx_hp" holds.
                if (flags.applyAsInt("mx_s2") != 1)
                    yield step("cell-prerequisite", "CELL: FINISH ICE RECOVERY FIRST",
                            "Record the Ice recovery discovery, then return to Cell commissioning.",
                            "ice_cup");
                int phase = flags.applyAsInt("mx_hp");
                if (phase == 1) yield step("cell-open", "CELL: REMOVE THE TEST PLUG",
                        "Remove ONLY the marked diagnostic GLASS plug. Keep every other test-box cell and the occupied room intact. CHECK / ADVANCE.",
                        "cell_plug");
                if (phase == 2) yield step("cell-repair", "CELL: REPAIR THE TEST PLUG",
                        "Replace the marked diagnostic plug with full GLASS. Keep every other cell intact. CHECK / ADVANCE.",
                        "cell_plug");
                yield step("cell", "CELL: CHECK THE COMPLETE TEST BOX",
                        "Keep the isolated diagnostic test box complete, including its GLASS plug. Choose Cell commissioning > CHECK / ADVANCE.",
                        "cell_plug");
            }
            case 10 -> {
                int phase = flags.applyAsInt("mf_phase");
                // Phase 3 reuses the datum target and changes only the title. Phase 1 gives
                // "survey_lower"/LOWER and 2 gives "survey_upper"/UPPER. Phase 3 gives
                // "survey_datum"/THE SAME DATUM, and any other value gives "survey_datum"/DATUM.
                String stand = phase == 1 ? "survey_lower" : phase == 2 ? "survey_upper" : "survey_datum";
                String where = phase == 1 ? "LOWER" : phase == 2 ? "UPPER" : phase == 3 ? "THE SAME DATUM" : "DATUM";
                // The raw phase goes into the id, so phase 0 gives "lab-survey-0" and an
                // unexpected 7 gives "lab-survey-7" under the DATUM title.
                yield step("survey-" + phase, "SURVEY: STAND ON " + where,
                        "Stay grounded at the exact centre for 1 second. Keep full pressure gear on, then choose Traverse profile > CHECK STATION.",
                        stand);
            }
            // Returned for any id outside 0 to 10, including negatives, with an empty target id.
            default -> step("unknown", "SCIENCE NOTES",
                    "Choose a supported lab in Mission Control > Discoveries.", "");
        };
    }
}
