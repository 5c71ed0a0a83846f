/*
 * Checks ObservatoryCatalog's table of labs. It covers paging in groups of four, wrapping moves,
 * range checks on indexes and pages, and the split of positions into staging, expansion, Mars and
 * field labs. Each lab's action must map to a function, and its flag must match ScienceGuidance.
 */
package studio.fendavel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import studio.fendavel.guidance.ScienceGuidance;

class ObservatoryCatalogTest {
    @Test
    void pagesCoverElevenLabsInFours() {
        // Eleven labs in pages of four give page(i) = i / 4: index 3 is on page 0, 4 on page 1 and
        // 10 on page 2. The last page starts at 8 and shows 11 - 8 = 3 labs.
        assertEquals(3, ObservatoryCatalog.pageCount());
        assertEquals(0, ObservatoryCatalog.page(3));
        assertEquals(1, ObservatoryCatalog.page(4));
        assertEquals(2, ObservatoryCatalog.page(10));
        assertEquals(8, ObservatoryCatalog.firstOnPage(2));
        assertEquals(4, ObservatoryCatalog.visibleOnPage(0));
        assertEquals(3, ObservatoryCatalog.visibleOnPage(2));
        assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.firstOnPage(-1));
        assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.firstOnPage(3));
        assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.visibleOnPage(3));
    }

    @Test
    void indexQueriesRejectIndexesOutsideTheTable() {
        assertDoesNotThrow(() -> ObservatoryCatalog.lab(ObservatoryCatalog.COUNT - 1));
        for (int index : new int[] {-1, ObservatoryCatalog.COUNT}) {
            assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.lab(index));
            assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.page(index));
            assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.marsLab(index));
            assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.fieldLab(index));
            assertThrows(IllegalArgumentException.class, () -> ObservatoryCatalog.expansionLab(index));
        }
    }

    @Test
    void moveWrapsInBothDirections() {
        // Moving past index 10 wraps to 0, and moving below 0 wraps to 10; inside the range a move
        // adds the step.
        assertEquals(0, ObservatoryCatalog.move(10, 1));
        assertEquals(10, ObservatoryCatalog.move(0, -1));
        assertEquals(4, ObservatoryCatalog.move(3, 1));
    }

    @Test
    void positionsClassifyLabsAndMatchTheirActionsAndFlags() {
        for (int i = 0; i < ObservatoryCatalog.COUNT; i++) {
            ObservatoryCatalog.Lab lab = ObservatoryCatalog.lab(i);
            int action = lab.actionId();
            // Indexes 0-3 are staging labs with no phase key and zero phases, 4-6 are expansion
            // labs, 7-10 are Mars labs, and 10 alone is also the field lab.
            assertEquals(i >= 4 && i <= 6, ObservatoryCatalog.expansionLab(i), "expansion " + i);
            assertEquals(i >= 7, ObservatoryCatalog.marsLab(i), "mars " + i);
            assertEquals(i == 10, ObservatoryCatalog.fieldLab(i), "field " + i);
            assertEquals(i < 4, lab.phaseKey().isEmpty() && lab.phases() == 0, "staging " + i);
            assertNotNull(ObservatoryActions.function(action), "function " + i);
            assertEquals(ScienceGuidance.flag(i), lab.flag(), "flag " + i);
        }
        assertEquals("mf_phase", ObservatoryCatalog.lab(10).phaseKey());
    }
}
