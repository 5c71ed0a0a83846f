/*
 * Decides from plain snapshots which slots a claim or equip would use, without touching items, so
 * that PressureEquipment can refuse a request with nothing changed. Both planners return either an
 * accepted Result with an immutable move list or a refusal with a reason and no moves.
 */
package studio.fendavel;

import java.util.ArrayList;
import java.util.List;

/** Pure inventory planner, isolated from Minecraft item implementation classes. */
public final class PressurePlan {
	private PressurePlan() {
	}

	/** Inventory slots are main-inventory 0..35; worn pieces are helmet..boots. */
	public record Piece(boolean empty, int slot, int style, int count) {
		/**
		 * For example, Piece(false, 2, 3, 1).genuine(2) is true, but genuine(1) is false, and so
		 * is the same piece with a count of 2.
		 */
		public boolean genuine(final int expectedSlot) {
			return !empty && slot == expectedSlot && style >= 1 && style <= 4 && count == 1;
		}
	}

	/** A piece and its inventory index, or -1 when the piece is already worn. */
	public record Move(int piece, int inventoryIndex) {
	}

	public record Result(boolean accepted, String reason, List<Move> moves) {
	}

	public static Result equip(
			final Piece[] worn,
			final Piece[] inventory,
			final int[] requestedPieces,
			final int selectedStyle
	) {
		if (selectedStyle < 1 || selectedStyle > 4) {
			return new Result(false, "Choose a color first. Choosing does not equip it.", List.of());
		}
		final ArrayList<Move> moves = new ArrayList<>();
		for (final int piece : requestedPieces) {
			// Any item in the slot that is not the genuine piece stops the whole plan, so nothing
			// worn is ever displaced.
			if (!worn[piece].empty() && !worn[piece].genuine(piece)) {
				return new Result(
						false,
						"Occupied armor slot. Remove your other armor manually; nothing was changed.",
						List.of()
				);
			}
			if (worn[piece].genuine(piece)) {
				moves.add(new Move(piece, -1));
				continue;
			}
			int selected = -1;
			// Takes the first matching slot; because genuine requires slot to equal the piece, one
			// inventory item can never satisfy two requested pieces.
			for (int index = 0; index < inventory.length; index++) {
				if (inventory[index].genuine(piece)) {
					selected = index;
					break;
				}
			}
			if (selected < 0) {
				return new Result(
						false,
						"A genuine pressure piece is missing from your inventory. Nothing was changed.",
						List.of()
				);
			}
			moves.add(new Move(piece, selected));
		}
		return new Result(true, "Ready", List.copyOf(moves));
	}

	public static Result claim(
			final boolean alreadyClaimed,
			final Piece[] inventory,
			final Piece[] worn
	) {
		if (alreadyClaimed) {
			return new Result(false, "Pressure kit already claimed. Recover and reuse your owned pieces.", List.of());
		}
		for (final Piece piece : inventory) {
			// A genuine piece of any style refuses the claim.
			if (piece.slot() >= 0 && piece.style() >= 1) {
				return new Result(false, "Genuine pressure gear already owned; a second kit was refused.", List.of());
			}
		}
		for (final Piece piece : worn) {
			if (piece.slot() >= 0 && piece.style() >= 1) {
				return new Result(false, "Genuine pressure gear already worn; a second kit was refused.", List.of());
			}
		}
		final ArrayList<Move> moves = new ArrayList<>();
		for (int index = 0; index < inventory.length && moves.size() < 4; index++) {
			// The move's piece number comes from the list size, so the first empty slot gets the
			// helmet and the fourth gets the boots; for example, empty slots 4, 9, 10 and 30
			// receive helmet, chest, legs and boots in that order.
			if (inventory[index].empty()) moves.add(new Move(moves.size(), index));
		}
		return moves.size() == 4
				? new Result(true, "Ready", List.copyOf(moves))
				: new Result(false, "Make four empty main-inventory slots. Nothing was granted or dropped.", List.of());
	}
}
