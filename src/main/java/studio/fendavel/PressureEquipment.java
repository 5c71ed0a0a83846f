/*
 * Gives each player a one-time kit of four tagged iron armor pieces, stores their chosen helmet
 * and suit colors as scoreboard scores, and moves owned pieces into armor slots restyled in that
 * color. Each command first passes validContext, then snapshots inventory and armor through
 * describe into PressurePlan records, lets PressurePlan decide, and only then edits items.
 * Scoreboard objectives hold the lasting state, while NOTICES keeps each player's last feedback
 * message until takeNotice or clear removes it. The tag check in style decides what counts as gear
 * everywhere, including in full, which PressurePorts uses, and in the JSON built by state.
 */
package studio.fendavel;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Pressure-suit items and their claim, color and equip commands. Whether gear
 * counts is always checked from the actual worn pieces, not from scores alone.
 */
public final class PressureEquipment {
	private PressureEquipment() {
	}

	/**
	 * SLOTS, ITEMS and PIECES are parallel arrays indexed by piece number 0..3, so entry i of each
	 * refers to the same piece; reordering one array alone breaks the others.
	 */
	private static final EquipmentSlot[] SLOTS = {
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
	};
	private static final Item[] ITEMS = {
			Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS
	};
	private static final String[] PIECES = {"helmet", "chest", "legs", "boots"};
	/**
	 * Style ids 1..4 index this array, and style() never returns a nonzero value outside that
	 * range.
	 */
	private static final String[] COLORS = {
			"UNSELECTED", "WHITE", "ORANGE", "SLATE", "TEAL"
	};
	/**
	 * Holds the last feedback message for each player UUID; feedback overwrites it, and takeNotice
	 * or clear removes it.
	 */
	private static final Map<UUID, String> NOTICES = new HashMap<>();

	/** Equipment is available only while the am_seen objective exists. */
	public static boolean available(final ServerPlayer player) {
		return player.level().getScoreboard().getObjective("am_seen") != null;
	}

	/**
	 * Returns the player's value for the objective, or -1 when either the objective or the
	 * player's score is absent, so callers can compare against 0 or 1 without separate null
	 * checks.
	 */
	public static int score(final ServerPlayer player, final String objective) {
		final var scoreboard = player.level().getScoreboard();
		final var selected = scoreboard.getObjective(objective);
		if (selected == null) return -1;
		final var holder = scoreboard.getPlayerScoreInfo(player, selected);
		return holder == null ? -1 : holder.value();
	}

	/**
	 * Does nothing when the objective is missing; otherwise it creates the player's score entry if
	 * needed.
	 */
	private static void set(final ServerPlayer player, final String objective, final int value) {
		final var scoreboard = player.level().getScoreboard();
		final var selected = scoreboard.getObjective(objective);
		if (selected != null) scoreboard.getOrCreatePlayerScore(player, selected).set(value);
	}

	/** Returns and clears the player's last notice. */
	public static String takeNotice(final ServerPlayer player) {
		// Removing the notice rather than reading it means each notice is handed out once, and a
		// second call returns an empty string.
		final String notice = NOTICES.remove(player.getUUID());
		return notice == null ? "" : notice;
	}

	public static void clear(final UUID player) {
		NOTICES.remove(player);
	}

	/**
	 * Records the message as the notice, shows it in chat and returns 1 or 0, which the command
	 * handlers pass back as the command result.
	 */
	public static int feedback(
			final ServerPlayer player,
			final String message,
			final boolean ok
	) {
		NOTICES.put(player.getUUID(), message);
		player.sendSystemMessage(Component.literal(message));
		return ok ? 1 : 0;
	}

	/**
	 * Claim, equip and choose share this gate; because score yields -1 for missing entries, a
	 * player whose am_seen or astro_seen score is not exactly 1, or who has no astro_flight score
	 * of exactly 0, is refused.
	 */
	private static boolean validContext(final ServerPlayer player) {
		return available(player)
				&& score(player, "am_seen") == 1
				&& score(player, "astro_seen") == 1
				&& player.isAlive()
				&& !player.isSpectator()
				&& score(player, "astro_flight") == 0;
	}

	/** Piece-specific actual-item check; a helmet alone cannot satisfy every slot. */
	public static int style(final ItemStack stack, final int piece) {
		// Only a single item of this piece's iron type qualifies, so a stack of two or a piece of
		// another armor material returns 0.
		if (stack.isEmpty() || stack.getItem() != ITEMS[piece] || stack.getCount() != 1) {
			return 0;
		}
		final CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) return 0;
		final CompoundTag tag = data.copyTag();
		// Tag types are checked as well as values, so an am_gear stored as an int or an am_style
		// stored as a string fails even if the number matches.
		if (!(tag.get("am_gear") instanceof ByteTag)
				|| tag.getByteOr("am_gear", (byte) 0) != 1
				|| !tag.getStringOr("am_slot", "").equals(PIECES[piece])
				|| !(tag.get("am_style") instanceof IntTag)) {
			return 0;
		}
		// The helmet must also carry astro_suit, which styled writes only for piece 0.
		if (piece == 0
				&& (!(tag.get("astro_suit") instanceof ByteTag)
				|| tag.getByteOr("astro_suit", (byte) 0) != 1)) {
			return 0;
		}
		final int style = tag.getIntOr("am_style", 0);
		// For example, am_style 3 on a tagged chestplate returns 3 (SLATE), while am_style 7
		// returns 0.
		return style >= 1 && style <= 4 ? style : 0;
	}

	/**
	 * Tries the item against each piece in turn, and the first match sets slot to that piece
	 * number. Items that match no piece get slot -1 and style 0, and only they can be marked
	 * empty, so genuine gear is never reported as empty.
	 */
	private static PressurePlan.Piece describe(final ItemStack stack) {
		for (int piece = 0; piece < 4; piece++) {
			final int style = style(stack, piece);
			if (style > 0) return new PressurePlan.Piece(false, piece, style, stack.getCount());
		}
		return new PressurePlan.Piece(stack.isEmpty(), -1, 0, stack.getCount());
	}

	/**
	 * Snapshots main inventory slots 0..35 only, leaving out armor and offhand.
	 */
	private static PressurePlan.Piece[] inventory(final ServerPlayer player) {
		final var pieces = new PressurePlan.Piece[36];
		for (int slot = 0; slot < 36; slot++) {
			pieces[slot] = describe(player.getInventory().getItem(slot));
		}
		return pieces;
	}

	/**
	 * The snapshot is indexed by piece number, so worn[0] is the head slot.
	 */
	private static PressurePlan.Piece[] worn(final ServerPlayer player) {
		final var pieces = new PressurePlan.Piece[4];
		for (int piece = 0; piece < 4; piece++) {
			pieces[piece] = describe(player.getItemBySlot(SLOTS[piece]));
		}
		return pieces;
	}

	/**
	 * Returns true only when each armor slot holds the genuine piece for that slot, in any style.
	 */
	public static boolean full(final ServerPlayer player) {
		for (int piece = 0; piece < 4; piece++) {
			if (style(player.getItemBySlot(SLOTS[piece]), piece) == 0) return false;
		}
		return true;
	}

	private static ItemStack styled(
			final ItemStack source,
			final int piece,
			final int style
	) {
		// Works on a copy, so the source stack is left as it is until the caller replaces it.
		final ItemStack stack = source.copy();
		final CustomData old = stack.get(DataComponents.CUSTOM_DATA);
		// Keeps any existing custom data and writes the gear keys over it.
		final CompoundTag tag = old == null ? new CompoundTag() : old.copyTag();
		tag.putByte("am_gear", (byte) 1);
		tag.putString("am_slot", PIECES[piece]);
		tag.putInt("am_style", style);
		if (piece == 0) tag.putByte("astro_suit", (byte) 1);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		// For example, piece 0 with style 1 is named "WHITE Pressure helmet" and uses the
		// equipment asset astro:pressure_white.
		stack.set(
				DataComponents.CUSTOM_NAME,
				Component.literal(COLORS[style] + " Pressure " + PIECES[piece])
		);
		stack.set(
				DataComponents.EQUIPPABLE,
				Equippable.builder(SLOTS[piece])
						.setAsset(ResourceKey.create(
								EquipmentAssets.ROOT_ID,
								Identifier.fromNamespaceAndPath(
										"astro",
										"pressure_" + COLORS[style].toLowerCase(Locale.ROOT)
								)
						))
						.build()
		);
		return stack;
	}

	/**
	 * Marks the inventory changed and broadcasts through both the inventory menu and any open
	 * container menu, so the client sees the edited slots.
	 */
	private static void changed(final ServerPlayer player) {
		player.getInventory().setChanged();
		player.inventoryMenu.broadcastChanges();
		player.containerMenu.broadcastChanges();
	}

	public static int claim(final ServerPlayer player) {
		if (!validContext(player)) {
			return feedback(player, "Equipment unavailable or journey active. No items changed.", false);
		}
		for (int piece = 0; piece < 4; piece++) {
			// The offhand is in neither snapshot that PressurePlan sees, so it is checked here.
			if (style(player.getOffhandItem(), piece) > 0) {
				return feedback(
						player,
						"Genuine pressure gear already owned in your offhand; no second kit.",
						false
				);
			}
		}
		// Any am_kit value other than 0 counts as claimed, including -1 when the player has no
		// am_kit score.
		final var result = PressurePlan.claim(
				score(player, "am_kit") != 0,
				inventory(player),
				worn(player)
		);
		if (!result.accepted()) return feedback(player, result.reason(), false);

		// Build every replacement before changing anything; equipping is a separate step.
		final ItemStack[] replacements = new ItemStack[4];
		for (int piece = 0; piece < 4; piece++) {
			replacements[piece] = styled(new ItemStack(ITEMS[piece]), piece, 1);
		}
		// Each move fills one empty slot; PressurePlan gives piece numbers 0..3 to the first four
		// empty slots in order, so every replacement is used exactly once.
		for (final PressurePlan.Move move : result.moves()) {
			player.getInventory().setItem(move.inventoryIndex(), replacements[move.piece()]);
		}
		set(player, "am_kit", 1);
		changed(player);
		return feedback(
				player,
				"Pressure kit claimed once: four WHITE pieces in inventory. Choose colors, "
						+ "then EQUIP; nothing was autoequipped.",
				true
		);
	}

	public static int equip(final ServerPlayer player, final boolean helmetOnly) {
		if (!validContext(player)) {
			return feedback(player, "Equipment unavailable or journey active. No items changed.", false);
		}
		// The helmet color comes from am_sh and the suit color from am_ss; a missing score gives
		// -1, which PressurePlan.equip rejects before COLORS is ever indexed.
		final int style = score(player, helmetOnly ? "am_sh" : "am_ss");
		// The suit covers chest, legs and boots (pieces 1..3), and the helmet is equipped
		// separately.
		final int[] requested = helmetOnly ? new int[] {0} : new int[] {1, 2, 3};
		final var result = PressurePlan.equip(worn(player), inventory(player), requested, style);
		if (!result.accepted()) return feedback(player, result.reason(), false);

		// Never displace an existing piece; prepare all restyled replacements
		// before changing slots.
		final ItemStack[] restyled = new ItemStack[result.moves().size()];
		for (int index = 0; index < restyled.length; index++) {
			final PressurePlan.Move move = result.moves().get(index);
			// An index of -1 means the piece is already worn, so it is restyled where it sits in
			// its armor slot.
			final ItemStack source = move.inventoryIndex() < 0
					? player.getItemBySlot(SLOTS[move.piece()])
					: player.getInventory().getItem(move.inventoryIndex());
			restyled[index] = styled(source, move.piece(), style);
		}
		for (int index = 0; index < restyled.length; index++) {
			final PressurePlan.Move move = result.moves().get(index);
			// Clearing the source slot before filling the armor slot moves the item rather than
			// duplicating it; already-worn pieces have no slot to clear.
			if (move.inventoryIndex() >= 0) {
				player.getInventory().setItem(move.inventoryIndex(), ItemStack.EMPTY);
			}
			player.setItemSlot(SLOTS[move.piece()], restyled[index]);
		}
		changed(player);
		return feedback(
				player,
				(helmetOnly ? "Helmet" : "Three-piece suit") + " equipped in " + COLORS[style]
						+ ". Protection uses actual worn pieces.",
				true
		);
	}

	/**
	 * Stores the chosen style as a score and changes no items; the registered subcommands pass
	 * only styles 1..4.
	 */
	public static int choose(
			final ServerPlayer player,
			final boolean helmetOnly,
			final int style
	) {
		if (!validContext(player)) {
			return feedback(player, "Equipment unavailable or journey active. No preference changed.", false);
		}
		set(player, helmetOnly ? "am_sh" : "am_ss", style);
		return feedback(
				player,
				COLORS[style] + " " + (helmetOnly ? "helmet" : "suit")
						+ " selected only. Press EQUIP to use your owned pieces.",
				true
		);
	}

	/** Present only existing scores; absence means no objective. */
	public static void state(final ServerPlayer player, final JsonObject response) {
		response.addProperty("equipment_available", available(player));
		if (!available(player)) return;
		for (final String key : new String[] {
				"am_seen", "am_kit", "am_sh", "am_ss", "am_safe", "am_full"
		}) {
			// Scores that are absent or unset come back as -1 and are left out, not written.
			final int value = score(player, key);
			if (value >= 0) response.addProperty(key, value);
		}
		boolean full = true;
		for (int piece = 0; piece < 4; piece++) {
			final int worn = style(player.getItemBySlot(SLOTS[piece]), piece);
			// The owned count adds the worn piece, matching main-inventory slots and the offhand;
			// for example, a worn chestplate plus a spare in slot 5 gives owned_chest 2.
			int owned = worn > 0 ? 1 : 0;
			for (int slot = 0; slot < 36; slot++) {
				if (style(player.getInventory().getItem(slot), piece) > 0) owned++;
			}
			if (style(player.getOffhandItem(), piece) > 0) owned++;
			response.addProperty("worn_" + PIECES[piece], worn);
			response.addProperty("owned_" + PIECES[piece], owned);
			if (worn == 0) full = false;
		}
		// worn_full agrees with full: every armor slot holds its genuine piece.
		response.addProperty("worn_full", full);
	}

	public static void register() {
		// Builds the whole astro_pressure command tree inside the callback and registers it with
		// each dispatcher the callback receives.
		CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> {
			final var command = Commands.literal("astro_pressure");
			command.then(Commands.literal("release").executes(
					context -> PressurePorts.release(context.getSource().getPlayerOrException())
			));
			command.then(Commands.literal("claim").executes(
					context -> claim(context.getSource().getPlayerOrException())
			));
			command.then(Commands.literal("equip_helmet").executes(
					context -> equip(context.getSource().getPlayerOrException(), true)
			));
			command.then(Commands.literal("equip_suit").executes(
					context -> equip(context.getSource().getPlayerOrException(), false)
			));
			for (int style = 1; style <= 4; style++) {
				// Copies the loop variable into a final local, because the lambdas can capture
				// only effectively final values.
				final int styleId = style;
				final String name = COLORS[style].toLowerCase(Locale.ROOT);
				command.then(Commands.literal("helmet_" + name).executes(
						context -> choose(context.getSource().getPlayerOrException(), true, styleId)
				));
				command.then(Commands.literal("suit_" + name).executes(
						context -> choose(context.getSource().getPlayerOrException(), false, styleId)
				));
			}
			dispatcher.register(command);
		});
	}
}
