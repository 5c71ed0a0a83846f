/*
 * Tests PressurePlan's pure planning of pressure-kit equip and claim moves over arrays of armour
 * and inventory pieces, with no game running. A Piece is built from an empty flag, an armour slot
 * index, a style and a count, and genuine(slot) must accept only non-empty single items for that
 * slot with style 1 to 4. A Move pairs an armour slot with its source inventory index, or -1 for a
 * piece already worn. Every refusal must carry no moves at all.
 */
package studio.fendavel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import studio.fendavel.PressurePlan.Move;
import studio.fendavel.PressurePlan.Piece;
import studio.fendavel.PressurePlan.Result;

class PressurePlanTest {
    /**
     * DIRT is a non-empty stack of 64 with no armour slot, so it is never genuine and blocks a
     * slot from counting as empty.
     */
    private static final Piece EMPTY = new Piece(true, -1, 0, 0), DIRT = new Piece(false, -1, 0, 64);

    private static Piece[] slots(int size, Piece fill) {
        Piece[] pieces = new Piece[size];
        Arrays.fill(pieces, fill);
        return pieces;
    }

    /**
     * A refused result must have an empty move list, so no partial plan is ever applied; only the
     * start of the reason text is compared.
     */
    private static void refused(Result result, String reasonStart) {
        assertFalse(result.accepted());
        assertTrue(result.reason().startsWith(reasonStart), result.reason());
        assertEquals(List.of(), result.moves());
    }

    @Test
    void genuineNeedsTheExpectedSlotAStyleOfOneToFourAndASingleItem() {
        // A single helmet-slot-2 piece of style 3 is genuine only for slot 2; changing its count
        // to 2, its style to 0 or 5, or its empty flag fails.
        Piece piece = new Piece(false, 2, 3, 1);
        assertTrue(piece.genuine(2));
        assertFalse(piece.genuine(1));
        assertFalse(new Piece(false, 2, 3, 2).genuine(2));
        assertFalse(new Piece(false, 2, 0, 1).genuine(2));
        assertFalse(new Piece(false, 2, 5, 1).genuine(2));
        assertFalse(new Piece(true, 2, 3, 1).genuine(2));
    }

    @Test
    void equipRefusesAStyleOutsideOneToFour() {
        Piece[] worn = {new Piece(false, 0, 1, 1), EMPTY, EMPTY, EMPTY};
        for (int style : new int[] {0, 5, -1})
            refused(PressurePlan.equip(worn, slots(36, EMPTY), new int[] {0}, style), "Choose a color");
    }

    @Test
    void equipKeepsWornPiecesAndTakesTheFirstGenuineInventoryPiece() {
        Piece[] worn = {EMPTY, new Piece(false, 1, 2, 1), EMPTY, EMPTY};
        Piece[] inventory = slots(36, DIRT);
        inventory[3] = new Piece(false, 3, 1, 1);
        inventory[5] = new Piece(false, 2, 4, 2);
        inventory[7] = new Piece(false, 2, 4, 1);
        inventory[8] = new Piece(false, 2, 1, 1);
        inventory[9] = new Piece(false, 3, 2, 1);
        // Slot 1 is already worn, so Move(1, -1). For slot 2, index 5 holds 2 items and is
        // skipped, so index 7 wins over 8. For slot 3, index 3 wins over 9, even though only 9 has
        // the requested style 2.
        Result result = PressurePlan.equip(worn, inventory, new int[] {1, 2, 3}, 2);
        assertTrue(result.accepted());
        assertEquals(List.of(new Move(1, -1), new Move(2, 7), new Move(3, 3)), result.moves());
    }

    @Test
    void equipRefusesWholePlanForAnOccupiedSlotOrAMissingPiece() {
        Piece[] inventory = slots(36, EMPTY);
        inventory[0] = new Piece(false, 1, 1, 1);
        inventory[1] = new Piece(false, 2, 1, 1);
        inventory[2] = new Piece(false, 3, 1, 1);
        Piece[] occupied = {EMPTY, EMPTY, DIRT, EMPTY};
        // A dirt block or a genuine piece for another slot in armour position 2 both count as
        // occupied, and the whole plan is refused.
        refused(PressurePlan.equip(occupied, inventory, new int[] {1, 2, 3}, 1), "Occupied armor slot");
        Piece[] wrongPiece = {EMPTY, EMPTY, new Piece(false, 1, 1, 1), EMPTY};
        refused(PressurePlan.equip(wrongPiece, inventory, new int[] {1, 2, 3}, 1), "Occupied armor slot");
        inventory[2] = EMPTY;
        // With every armour slot free but the slot 3 piece gone from inventory, the plan fails on
        // the missing piece.
        refused(PressurePlan.equip(slots(4, EMPTY), inventory, new int[] {1, 2, 3}, 1), "A genuine pressure piece is missing");
    }

    @Test
    void claimGivesHelmetToBootsToTheFirstFourEmptySlots() {
        Piece[] inventory = slots(36, DIRT);
        for (int index : new int[] {4, 9, 10, 30, 31}) inventory[index] = EMPTY;
        Result result = PressurePlan.claim(false, inventory, slots(4, EMPTY));
        assertTrue(result.accepted());
        // The five empty slots are 4, 9, 10, 30 and 31. Helmet to boots (0 to 3) take the first
        // four in order, and 31 stays empty.
        assertEquals(List.of(new Move(0, 4), new Move(1, 9), new Move(2, 10), new Move(3, 30)), result.moves());
    }

    @Test
    void claimRefusesASecondKitOwnedGearOrTooFewEmptySlots() {
        Piece[] inventory = slots(36, EMPTY);
        refused(PressurePlan.claim(true, inventory, slots(4, EMPTY)), "Pressure kit already claimed");
        Piece[] worn = {EMPTY, EMPTY, EMPTY, new Piece(false, 3, 4, 1)};
        refused(PressurePlan.claim(false, inventory, worn), "Genuine pressure gear already worn");
        // A genuine piece counts as owned wherever it sits in the inventory, here index 20, not
        // only at its own slot index.
        inventory[20] = new Piece(false, 0, 3, 1);
        refused(PressurePlan.claim(false, inventory, slots(4, EMPTY)), "Genuine pressure gear already owned");
        inventory = slots(36, DIRT);
        // Only three empty slots are left, one short of the four the kit needs.
        inventory[0] = inventory[1] = inventory[35] = EMPTY;
        refused(PressurePlan.claim(false, inventory, slots(4, EMPTY)), "Make four empty");
    }
}
