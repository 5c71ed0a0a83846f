/*
 * Holds a fixed, ordered table of eleven labs and the arithmetic for selecting and paging through
 * them. Each lab record pairs display text and a map point with the action id sent for it, the
 * state key that marks it finished and, for staged labs, the state key and count of its phases.
 * Index-based queries validate through lab() and classify labs only by their position in the
 * table.
 */
package studio.fendavel;

public final class ObservatoryCatalog {
    /**
     * COUNT must equal the length of LABS, because bounds checks use it. With four labs per page
     * there are three pages, and the last holds three labs.
     */
    public static final int COUNT = 11, PAGE_SIZE = 4;

    private ObservatoryCatalog() {
    }

    public record Lab(String name, String shortName, String formula, String point, String action, int actionId,
                      String flag, String district, String phaseKey, int phases) {
    }

    /**
     * Order matters. Indexes 0 to 3 are the single-step science labs with no phase key, 4 to 6 the
     * expansion labs, 7 to 10 the Mars labs, and 10 the field traverse. The traverse's mf_done and
     * mf_phase keys are the ones the field notes screen reads.
     */
    private static final Lab[] LABS = {
            new Lab("Motion", "MOVE", "v = d / t", "52,70,-48", "START & WALK",
                    40, "ast_s1", "Research / north-east", "", 0),
            new Lab("Density", "MASS", "rho = m / V", "112,70,-48", "CHECK COPPER",
                    41, "ast_s2", "Research / north-east", "", 0),
            new Lab("Energy", "LIGHT", "E = P t", "64,70,-92", "START 10s SAMPLE",
                    42, "ast_s3", "Research / north-east", "", 0),
            new Lab("Gravity", "WEIGHT", "W = m g", "112,70,-96", "CHECK IRON",
                    43, "ast_s4", "Research / north-east", "", 0),
            new Lab("Light shielding", "SHIELD", "Compare native light", "-78,70,91", "CHECK / ADVANCE",
                    45, "ax_s5", "South Commons / light", "ax_lp", 3),
            new Lab("Redstone signal", "SIGNAL", "Native levels 15 to 1", "-42,70,91", "CHECK / ADVANCE",
                    46, "ax_s6", "South Commons / circuit", "ax_cp", 3),
            new Lab("Water transfer", "WATER", "Total fill units stay 3", "-12,70,91", "CHECK / ADVANCE",
                    47, "ax_s7", "South Commons / water", "ax_wp", 4),
            new Lab("Regolith budget", "GLASS", "6 - 4 = 2 recipe items", "-31,70,-48", "CHECK / ADVANCE",
                    49, "mx_s1", "Mars / materials M03", "mx_rp", 4),
            new Lab("Ice recovery", "ICE", "Native source to 3 fill units", "39,70,-48", "CHECK / ADVANCE",
                    50, "mx_s2", "Mars / ice M04", "mx_ip", 4),
            new Lab("Cell commissioning", "SEAL", "Binary boundary 1 to 0 to 1", "39,70,-86", "CHECK / ADVANCE",
                    51, "mx_s3", "Mars / pressure M05", "mx_hp", 3),
            new Lab("Traverse profile", "SURVEY", "Grade = 100 rise / east run", "22.5,70,-75.5", "CHECK STATION",
                    67, "mf_done", "Mars / public field traverse", "mf_phase", 4)};

    public static Lab lab(int index) {
        if (index < 0 || index >= COUNT) throw new IllegalArgumentException("lab index");
        return LABS[index];
    }

    /**
     * Wraps in both directions: from 10 a step of 1 gives 0, and from 0 a step of -1 gives 10.
     */
    public static int move(int current, int step) {
        return Math.floorMod(current + step, COUNT);
    }

    /**
     * Called only to throw on an out-of-range index before dividing.
     */
    public static int page(int index) {
        lab(index);
        return index / PAGE_SIZE;
    }

    public static int pageCount() {
        return (COUNT + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    public static int firstOnPage(int page) {
        if (page < 0 || page >= pageCount()) throw new IllegalArgumentException("page");
        return page * PAGE_SIZE;
    }

    /**
     * Page 2 starts at index 8 and holds min(4, 11 - 8) = 3 labs.
     */
    public static int visibleOnPage(int page) {
        return Math.min(PAGE_SIZE, COUNT - firstOnPage(page));
    }

    /**
     * Includes the field lab at index 10.
     */
    public static boolean marsLab(int index) {
        lab(index);
        return index >= 7;
    }

    public static boolean fieldLab(int index) {
        lab(index);
        return index == 10;
    }

    public static boolean expansionLab(int index) {
        lab(index);
        return index >= 4 && index <= 6;
    }
}
