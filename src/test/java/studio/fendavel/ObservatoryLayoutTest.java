/*
 * Checks ObservatoryLayout's geometry for a full 1000x600 screen and a compact 500x300 one. It
 * covers the panel's placement and the compact thresholds, the split point, the button rectangles
 * of each tab, and the focus list per tab, whose rectangles must not overlap. Rect.intersects is
 * tested on its own first, because the overlap checks rely on touching edges not counting.
 */
package studio.fendavel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;
import studio.fendavel.ObservatoryLayout.Rect;

class ObservatoryLayoutTest {
    /**
     * 1000x600 meets both thresholds and gives the full layout.
     */
    private final ObservatoryLayout full = ObservatoryLayout.of(1000, 600);
    /**
     * 500x300 falls below both thresholds and gives the compact layout.
     */
    private final ObservatoryLayout compact = ObservatoryLayout.of(500, 300);

    @Test
    void panelIsClampedCentredAndCompactBelowThresholds() {
        // At 1000x600 the panel starts at left 40 and is 920 wide. At 200x300 it keeps a 240 width
        // and is centred at left -20, that is (200 - 240) / 2, so it spills past both screen
        // edges.
        assertEquals(new ObservatoryLayout(1000, 600, 40, 920, 80, 543, false), full);
        assertEquals(new ObservatoryLayout(200, 300, -20, 240, 80, 243, true), ObservatoryLayout.of(200, 300));
        assertEquals(new ObservatoryLayout(500, 300, 12, 476, 80, 243, true), compact);
        // Compact starts below 600 wide or below 400 tall; either limit alone is enough.
        assertFalse(ObservatoryLayout.of(600, 400).compact());
        assertTrue(ObservatoryLayout.of(599, 400).compact());
        assertTrue(ObservatoryLayout.of(600, 399).compact());
    }

    @Test
    void splitIsHalfWhenCompactAndFiftyFivePercentOtherwise() {
        // 506 is 55% of the 920-pixel panel, and 238 is half of the compact panel's 476.
        assertEquals(506, full.split());
        assertEquals(238, compact.split());
    }

    @Test
    void touchingRectanglesDoNotIntersect() {
        // Rect takes x, y, width and height, so a spans 0 to 10. A rect starting at 10 only
        // touches it, while one starting at (9, 9) shares a single pixel.
        Rect a = new Rect(0, 0, 10, 10), right = new Rect(10, 0, 5, 5), below = new Rect(0, 10, 5, 5);
        assertFalse(a.intersects(right) || right.intersects(a));
        assertFalse(a.intersects(below) || below.intersects(a));
        assertTrue(a.intersects(new Rect(9, 9, 5, 5)));
    }

    @Test
    void journalActionsAreThreeButtonsWithFourPixelGaps() {
        // Three buttons 297 wide with 4 px gaps: x 50, then 50 + 297 + 4 = 351, then 351 + 297 + 4
        // = 652.
        assertEquals(new Rect(50, 518, 297, 22), full.journalAction(0));
        assertEquals(351, full.journalAction(1).x());
        assertEquals(652, full.journalAction(2).x());
        assertThrows(IllegalArgumentException.class, () -> full.journalAction(-1));
        assertThrows(IllegalArgumentException.class, () -> full.journalAction(3));
    }

    @Test
    void scienceListAndNavigationPerMode() {
        // Science tiles are 43 px tall (158 to 201 below the top), and the navigation row sits 10
        // px under the fourth tile.
        assertEquals(full.top() + 158, full.science(3).y());
        assertEquals(full.top() + 201, full.science(3).bottom());
        assertEquals(full.top() + 211, full.scienceNavigation(0).y());
        assertEquals(full.science(0).right(), full.scienceNavigation(1).right());
        // In the full layout the journal button (x 50 to 240) and the action button (x 262 to 948)
        // share the row at y 518.
        assertEquals(new Rect(262, 518, 686, 22), full.scienceAction());
        assertEquals(new Rect(50, 518, 190, 22), full.scienceJournal());

        // In the compact layout the tiles sit side by side with 3 px gaps, stay inside the panel,
        // and the two science buttons reuse the primary left and right slots.
        Rect first = compact.science(0), second = compact.science(1);
        assertEquals(first.y(), second.y());
        assertEquals(first.right() + 3, second.x());
        assertTrue(compact.science(3).right() <= compact.left() + compact.width());
        assertEquals(compact.primaryLeft(), compact.scienceAction());
        assertEquals(compact.primaryRight(), compact.scienceJournal());
        assertThrows(IllegalArgumentException.class, () -> full.scienceNavigation(-1));
        assertThrows(IllegalArgumentException.class, () -> compact.scienceNavigation(2));
    }

    @Test
    void focusableControlsListTabsFirstCloseLastWithoutOverlap() {
        // Expected focus counts per tab for each mode; for example, the full journal tab 4 has 5
        // tabs, 3 journal actions and close, 9 in all.
        int[] fullSizes = {8, 9, 14, 11, 9}, compactSizes = {7, 9, 10, 10, 9};
        for (int tab = 0; tab < 5; tab++) {
            check(full, tab, fullSizes[tab]);
            check(compact, tab, compactSizes[tab]);
        }
        assertEquals(3, full.tab(1).x() - full.tab(0).right());
        assertEquals(full.journalAction(2), full.focusableControls(4).get(7));
        assertEquals(full.science(0), full.focusableControls(2).get(5));
        assertThrows(IllegalArgumentException.class, () -> full.focusableControls(-1));
        assertThrows(IllegalArgumentException.class, () -> full.focusableControls(5));
    }

    /**
     * The five tabs always come first in index order and close comes last; every pair is tested,
     * so touching controls pass and any shared pixel fails.
     */
    private static void check(ObservatoryLayout layout, int tab, int size) {
        List<Rect> controls = layout.focusableControls(tab);
        assertEquals(size, controls.size(), "tab " + tab + " compact " + layout.compact());
        for (int index = 0; index < 5; index++) assertEquals(layout.tab(index), controls.get(index));
        assertEquals(layout.close(), controls.get(size - 1));
        for (int a = 0; a < size; a++)
            for (int b = a + 1; b < size; b++)
                assertFalse(controls.get(a).intersects(controls.get(b)), "tab " + tab + ": " + a + " overlaps " + b);
    }
}
