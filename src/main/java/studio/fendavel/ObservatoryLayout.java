/*
 * Computes every button and panel rectangle of a tabbed screen from the window size, with a
 * compact variant for small windows. of() fixes a centred panel whose top is at 80 and whose
 * bottom sits 57 pixels above the window edge. Each placement method derives a Rect from those
 * fields, and focusableControls lists the rectangles one tab exposes, tabs first and close last.
 */
package studio.fendavel;

import java.util.ArrayList;
import java.util.List;

public record ObservatoryLayout(int screenWidth, int screenHeight, int left, int width, int top, int bottom,
                                boolean compact) {
    public record Rect(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        /**
         * Edges are exclusive: rectangles that only touch share no area and do not intersect.
         */
        public boolean intersects(Rect other) {
            return x < other.right() && right() > other.x && y < other.bottom() && bottom() > other.y;
        }
    }

    public static ObservatoryLayout of(int width, int height) {
        // Panel width is the window less 24, clamped to 240..920. A 1000-wide window gives 920 and
        // left 40, while a 200-wide window still gets 240 and a negative left of -20.
        int panelWidth = Math.min(920, Math.max(240, width - 24));
        return new ObservatoryLayout(width, height, (width - panelWidth) / 2, panelWidth, 80, height - 57,
                width < 600 || height < 400);
    }

    /**
     * The column divide is an offset from left: half the panel when compact, 55% otherwise, for
     * example 506 of 920.
     */
    public int split() {
        return compact ? width / 2 : width * 55 / 100;
    }

    public int scienceListWidth() {
        return Math.min(210, width * 34 / 100);
    }

    /**
     * Five equal tab slots along the panel, each 3 pixels narrower to leave a gap.
     */
    public Rect tab(int index) {
        return new Rect(left + index * width / 5, 45, width / 5 - 3, 26);
    }

    public Rect close() {
        return new Rect(left, screenHeight - 30, width, 22);
    }

    public Rect primary() {
        return new Rect(left + 10, bottom - 25, width - 20, 22);
    }

    public Rect primaryLeft() {
        return new Rect(left + 10, bottom - 25, split() - 20, 22);
    }

    public Rect primaryRight() {
        return new Rect(left + split() + 10, bottom - 25, width - split() - 20, 22);
    }

    public Rect journalAction(int index) {
        if (index < 0 || index > 2) throw new IllegalArgumentException("journal index");
        // Three buttons with two 4-pixel gaps inside 10-pixel margins. A 920 panel gives width
        // 297, so the buttons start at left+10, +311 and +612.
        int buttonWidth = (width - 28) / 3;
        return new Rect(left + 10 + index * (buttonWidth + 4), bottom - 25, buttonWidth, 22);
    }

    public Rect planet(int index) {
        return new Rect(left + 10 + index * (width / 2), top + 7, width / 2 - 20, 24);
    }

    public Rect mode(int index) {
        return new Rect(left + 10 + index * ((width - 20) / 3), top + 7, (width - 20) / 3 - 4, 24);
    }

    /**
     * Compact mode lays four slots side by side. Otherwise the slots form a vertical list on a
     * 49-pixel pitch, so index 3 spans top+158 to top+201, above the navigation row at top+211.
     */
    public Rect science(int index) {
        if (compact)
            return new Rect(left + 8 + index * ((width - 16) / 4), top + 7, (width - 16) / 4 - 3, 24);
        return new Rect(left + 10, top + 11 + index * 49, scienceListWidth() - 20, 43);
    }

    public Rect scienceNavigation(int index) {
        if (index < 0 || index > 1) throw new IllegalArgumentException("navigation index");
        if (compact)
            return new Rect(left + 10 + index * ((width - 20) / 2), top + 7, (width - 20) / 2 - 4, 24);
        int buttonWidth = (scienceListWidth() - 24) / 2;
        return new Rect(left + 10 + index * (buttonWidth + 4), top + 211, buttonWidth, 22);
    }

    public Rect scienceAction() {
        if (compact) return primaryLeft();
        // Outside compact mode the action fills the space right of the science list, and the
        // journal button sits under the list.
        return new Rect(left + scienceListWidth() + 12, bottom - 25, width - scienceListWidth() - 24, 22);
    }

    public Rect scienceJournal() {
        if (compact) return primaryRight();
        return new Rect(left + 10, bottom - 25, scienceListWidth() - 20, 22);
    }

    /**
     * Science list buttons are left out in compact mode, and tab 4 falls to the final branch. The
     * result is an unmodifiable copy.
     */
    public List<Rect> focusableControls(int tab) {
        if (tab < 0 || tab > 4) throw new IllegalArgumentException("tab");
        List<Rect> controls = new ArrayList<>();
        for (int index = 0; index < 5; index++) controls.add(tab(index));
        if (tab == 0) {
            controls.add(compact ? primary() : primaryLeft());
            if (!compact) controls.add(primaryRight());
        } else if (tab == 1) {
            controls.add(planet(0));
            controls.add(planet(1));
            controls.add(primary());
        } else if (tab == 2) {
            if (!compact)
                for (int index = 0; index < 4; index++)
                    controls.add(science(index));
            controls.add(scienceNavigation(0)); controls.add(scienceNavigation(1));
            controls.add(scienceAction()); controls.add(scienceJournal());
        } else if (tab == 3) {
            for (int index = 0; index < 3; index++) controls.add(mode(index));
            controls.add(compact ? primary() : primaryLeft());
            if (!compact) controls.add(primaryRight());
        } else {
            for (int index = 0; index < 3; index++) controls.add(journalAction(index));
        }
        controls.add(close());
        return List.copyOf(controls);
    }
}
