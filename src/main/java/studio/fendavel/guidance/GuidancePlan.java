/*
 * Chooses the single next instruction shown to a player from a snapshot of mission progress.
 * Checks run in a fixed priority order. A flight in progress, an unknown mission number, an
 * unclaimed kit, missing gear on Mars, or being away from Mars during missions 2 to 5 each
 * override the per-mission step. A step's route names one of the target keys used by
 * CometMapConfig, or is empty when there is no place to point to.
 */
package studio.fendavel.guidance;

public final class GuidancePlan {
    private GuidancePlan() {}

    /**
     * mission runs 0 to 6 in the switch, flight above zero means a flight is under way, and the
     * sand, ice and glass counts are shown clamped at zero.
     */
    public record Progress(
            int mission,
            boolean kit,
            boolean onMars,
            int sand,
            int ice,
            boolean tableCrafted,
            boolean furnaceCrafted,
            int glass,
            int flight,
            boolean gearReady) {}

    public record Step(String id, String title, String action, String route) {}

    public static Step step(Progress progress) {
        if (progress.flight() > 0) {
            return new Step("flight", "ROCKET IN FLIGHT", "Stay on the pad. Wait for arrival.", "");
        }
        if (progress.mission() < 0 || progress.mission() > 6) {
            return new Step("unknown", "MISSION NOTES", "Open Mission Control for your current objective.", "");
        }
        if (!progress.kit()) {
            return new Step("kit", "PREPARE YOUR EXPEDITION",
                    "Open Mission Control, then CLAIM STARTER KIT.", "");
        }
        // Checked before the mission switch, so an unequipped player on Mars is told to equip gear
        // whatever the mission.
        if (progress.onMars() && !progress.gearReady()) {
            return new Step("gear", "PUT ON YOUR PRESSURE GEAR",
                    "Mission Control > Survival > Equipment: equip every piece.", "");
        }
        // Missions 2 to 5 need the player on Mars, so off Mars they are sent back to the Earth
        // pad; the cases for those missions below are therefore reached only on Mars.
        if (progress.mission() >= 2 && progress.mission() <= 5 && !progress.onMars()) {
            return new Step("return-mars", "YOUR MARS EXPEDITION",
                    "Return to the rocket pad. Choose LAUNCH TO MARS to continue.", "earth_pad");
        }
        return switch (progress.mission()) {
            // Mission 0 on Mars points back to the Mars pad, since observing happens at the Earth
            // console.
            case 0 -> progress.onMars()
                    ? returnEarth("return-console", "Observe Earth first, then return to Mars.")
                    : new Step("observe", "STEP 1 OF 6: OBSERVE EARTH",
                            "Walk to the orange star. Activate the Earth console in Mission Control.",
                            "earth_console");
            // Off Mars, missing gear blocks the launch step; on Mars the gear check above has
            // already passed.
            case 1 -> progress.onMars()
                    ? new Step("arriving", "ARRIVING ON MARS",
                            "Wait for Mission Control to log your arrival.", "")
                    : progress.gearReady()
                    ? new Step("launch", "STEP 2 OF 6: FLY TO MARS",
                            "Walk onto the rocket pad. Choose LAUNCH TO MARS in Mission Control.", "earth_pad")
                    : new Step("prepare-launch", "STEP 2 OF 6: GET READY",
                            "Mission Control > Survival > Equipment: equip your full pressure gear.", "");
            // Sand is checked before ice. For example, sand 8 and ice 1 gives the ice step reading
            // 1 of 2, while sand 8 and ice 2 only waits for Mission Control to advance.
            case 2 -> progress.sand() < 8
                    ? new Step("sand", "STEP 3 OF 6: COLLECT RED SAND",
                            "Mine red sand on Mars: " + Math.max(0, progress.sand()) + " of 8 collected.", "sand")
                    : progress.ice() < 2
                            ? new Step("ice", "STEP 3 OF 6: COLLECT PACKED ICE",
                                    "Mine packed ice on Mars: " + Math.max(0, progress.ice()) + " of 2 collected.", "ice")
                            : new Step("samples-logged", "SAMPLES COLLECTED",
                                    "Wait for Mission Control to log your samples.", "");
            // Table, then furnace, then glass; with all three done, the step only waits for the
            // mission to advance.
            case 3 -> !progress.tableCrafted()
                    ? new Step("table", "STEP 4 OF 6: MAKE A CRAFTING TABLE",
                            "Craft a NEW table after arriving on Mars. Stored tables do not count.", "workshop")
                    : !progress.furnaceCrafted()
                            ? new Step("furnace", "STEP 4 OF 6: MAKE A FURNACE",
                                    "Craft a NEW furnace after arriving on Mars.", "workshop")
                            : progress.glass() < 4
                                    ? new Step("glass", "STEP 4 OF 6: MAKE GLASS",
                                            "Smelt red sand in your furnace. Carry 4 glass: "
                                                    + Math.max(0, progress.glass()) + " of 4.", "workshop")
                                    : new Step("fabrication-logged", "SUPPLIES READY",
                                            "Keep the glass with you while Mission Control logs your supplies.", "");
            case 4 -> new Step("habitat", "STEP 5 OF 6: BUILD YOUR HABITAT",
                    "Follow the habitat blueprint. Close its door, then CHECK MARS HABITAT in Mission Control.",
                    "habitat");
            // Reached only on Mars, because mission 5 off Mars returns earlier as return-mars.
            case 5 -> returnEarth("return",
                    "Walk onto the rocket pad. Choose RETURN TO EARTH in Mission Control.");
            // Covers mission 6, the only value left after the range check; on Mars it points to
            // rover_pad.
            default -> progress.onMars()
                    ? new Step("complete-mars", "EXPEDITION COMPLETE",
                            "Explore the base. Open the rover controls to drive on Mars.", "rover_pad")
                    : new Step("complete", "EXPEDITION COMPLETE",
                            "Explore the science labs, or visit Mars again from the rocket pad.", "");
        };
    }

    private static Step returnEarth(String id, String action) {
        return new Step(id, "STEP 6 OF 6: RETURN TO EARTH", action, "mars_pad");
    }
}
