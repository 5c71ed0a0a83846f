/*
 * Maps numeric action ids to namespaced function identifiers and sorts ids into ranges by the
 * content they need. Callers look up the identifier with function() and test the requires methods
 * to decide which checks apply. The ranges overlap, so one id can need several.
 */
package studio.fendavel;

import java.util.Map;

public final class ObservatoryActions {
    private ObservatoryActions() {
    }

    /**
     * Map.ofEntries builds an immutable map and rejects duplicate keys when the class loads; the
     * ids have gaps, so numbers such as 0, 5 or 13 have no entry.
     */
    private static final Map<Integer, String> FUNCTIONS = Map.ofEntries(
            Map.entry(1, "astro:travel/launch_mars"),
            Map.entry(2, "astro:travel/launch_earth"),
            Map.entry(3, "astro:travel/to_mars"),
            Map.entry(4, "astro:travel/to_earth"),
            Map.entry(10, "astro:mode/discovery"),
            Map.entry(11, "astro:mode/expedition"),
            Map.entry(12, "astro:mode/survival"),
            Map.entry(20, "astro:journal/show"),
            Map.entry(21, "astro:kit/claim"),
            Map.entry(30, "astro:observatory/activate"),
            Map.entry(31, "astro:habitat/check"),
            Map.entry(40, "astro:science/motion/start"),
            Map.entry(41, "astro:science/density/check"),
            Map.entry(42, "astro:science/energy/start"),
            Map.entry(43, "astro:science/gravity/check"),
            Map.entry(44, "astro:science/journal"),
            Map.entry(45, "astro:expansion4/light/check"),
            Map.entry(46, "astro:expansion4/circuit/check"),
            Map.entry(47, "astro:expansion4/water/check"),
            Map.entry(48, "astro:expansion4/journal"),
            Map.entry(49, "astro:mars5/regolith/check"),
            Map.entry(50, "astro:mars5/ice/check"),
            Map.entry(51, "astro:mars5/habitat/check"),
            Map.entry(52, "astro:mars5/journal"),
            Map.entry(53, "astro:mars5/equipment/helmet_white"),
            Map.entry(54, "astro:mars5/equipment/helmet_orange"),
            Map.entry(55, "astro:mars5/equipment/helmet_slate"),
            Map.entry(56, "astro:mars5/equipment/helmet_teal"),
            Map.entry(57, "astro:mars5/equipment/suit_white"),
            Map.entry(58, "astro:mars5/equipment/suit_orange"),
            Map.entry(59, "astro:mars5/equipment/suit_slate"),
            Map.entry(60, "astro:mars5/equipment/suit_teal"),
            Map.entry(61, "astro:mars5/equipment/claim"),
            Map.entry(62, "astro:mars5/equipment/equip_helmet"),
            Map.entry(63, "astro:mars5/equipment/equip_suit"),
            Map.entry(64, "astro:mars5/equipment/release"),
            Map.entry(65, "astro:mars5/equipment/emergency"),
            Map.entry(66, "astro:mars5/equipment/guide"),
            Map.entry(67, "astro:mars6/check"),
            Map.entry(68, "astro:mars6/journal"));

    /**
     * Returns null for an id with no entry, including action 0.
     */
    public static String function(int action) {
        return FUNCTIONS.get(action);
    }

    /**
     * Ids 49 to 52: the regolith, ice, habitat and journal functions under mars5.
     */
    public static boolean requiresMarsScience(int action) {
        return action >= 49 && action <= 52;
    }

    /**
     * Ids 53 to 66: every equipment function.
     */
    public static boolean requiresEquipment(int action) {
        return action >= 53 && action <= 66;
    }

    /**
     * Ids 67 and 68: the mars6 check and journal.
     */
    public static boolean requiresField(int action) {
        return action == 67 || action == 68;
    }

    /**
     * Ids 40 to 48 cover both the science and the expansion4 functions, so 45 to 48 also pass
     * requiresExpansion.
     */
    public static boolean requiresCampus(int action) {
        return action >= 40 && action <= 48;
    }

    /**
     * A subset of the campus range, 45 to 48.
     */
    public static boolean requiresExpansion(int action) {
        return action >= 45 && action <= 48;
    }
}
