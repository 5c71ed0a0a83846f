/*
 * Checks ObservatoryActions' id table: function(id) gives a datapack function name, or null where
 * an id has none. Each requires* gate must agree with the family prefix of that name.
 */
package studio.fendavel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ObservatoryActionsTest {
    @Test
    void functionMapsKnownIdsAndReturnsNullForGaps() {
        // Ids 1, 66 and 68 are the launch, the equipment guide and the field journal that the
        // console tests trigger.
        assertEquals("astro:travel/launch_mars", ObservatoryActions.function(1));
        assertEquals("astro:mars5/equipment/guide", ObservatoryActions.function(66));
        assertEquals("astro:mars6/journal", ObservatoryActions.function(68));
        for (int id : new int[] {0, 5, 13, 39, 69, -1})
            assertNull(ObservatoryActions.function(id), "id " + id);
    }

    @Test
    void rangesMatchTheFunctionFamilies() {
        // The scan from -1 to 80 also covers ids with no function. A null name becomes an empty
        // string, so every gate must answer false for those ids.
        for (int id = -1; id <= 80; id++) {
            String fn = ObservatoryActions.function(id);
            String f = fn == null ? "" : fn;
            boolean equipment = f.startsWith("astro:mars5/equipment/");
            boolean expansion = f.startsWith("astro:expansion4/");
            assertEquals(equipment, ObservatoryActions.requiresEquipment(id), "equipment " + id);
            assertEquals(f.startsWith("astro:mars5/") && !equipment,
                    ObservatoryActions.requiresMarsScience(id), "mars science " + id);
            assertEquals(f.startsWith("astro:mars6/"), ObservatoryActions.requiresField(id), "field " + id);
            assertEquals(expansion, ObservatoryActions.requiresExpansion(id), "expansion " + id);
            // The campus gate spans two families: science/ labs and the expansion4/ labs.
            assertEquals(expansion || f.startsWith("astro:science/"),
                    ObservatoryActions.requiresCampus(id), "campus " + id);
        }
    }
}
