/*
 * Lets a player on astro:mars who wears all four genuine pieces open a pressure-port door by
 * pressing its inside button through a command, and blocks pressing that button by hand without
 * full gear. Port positions are read once, at class initialization, from a bundled JSON resource
 * plus one fixed port. release checks context and gear, picks the nearest port, verifies the door
 * and button blocks, and then presses the button. The block-use hook set up by register applies
 * the same gear rule to direct clicks.
 */
package studio.fendavel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Outdoor release through the pressure ports' iron doors and their inside buttons. */
public final class PressurePorts {
	private PressurePorts() {
	}

	/**
	 * x, y and z give the standing point used for the distance check; door is the lower door
	 * block, and inside is the button that release presses.
	 */
	private record Port(double x, double y, double z, BlockPos door, BlockPos inside) {
	}

	/**
	 * Loaded when the class initializes; because load throws on a missing or malformed resource,
	 * the class then fails to initialize.
	 */
	private static final List<Port> PORTS = load();

	/**
	 * Expects an array holding at least three integers, x, y and z.
	 */
	private static BlockPos pos(final JsonArray value) {
		return new BlockPos(value.get(0).getAsInt(), value.get(1).getAsInt(), value.get(2).getAsInt());
	}

	private static List<Port> load() {
		final ArrayList<Port> ports = new ArrayList<>();
		// Built-in first port; the rest come from the bundled zone file.
		ports.add(new Port(
				0.5, 70, -2.5,
				new BlockPos(0, 70, -4),
				new BlockPos(1, 71, -3)
		));
		try (InputStreamReader reader = new InputStreamReader(
				Objects.requireNonNull(
						PressurePorts.class.getResourceAsStream("/astro-pressure-zones.json")
				),
				StandardCharsets.UTF_8
		)) {
			final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			for (final var element : root.getAsJsonArray("zones")) {
				final JsonObject zone = element.getAsJsonObject();
				final JsonObject release = zone.getAsJsonObject("release");
				final JsonArray standing = release.getAsJsonArray("standing");
				final BlockPos door = pos(release.getAsJsonArray("door_lower"));
				// Only the first entry control and the first door of each zone are used.
				final BlockPos entry = pos(zone.getAsJsonArray("entry_controls").get(0).getAsJsonArray());
				final String facing = zone.getAsJsonArray("doors")
						.get(0).getAsJsonObject().get("facing").getAsString();
				// Mirror the outside entry control through the door to find the inside control.
				final BlockPos inside = facing.equals("north") || facing.equals("south")
						? new BlockPos(entry.getX(), entry.getY(), 2 * door.getZ() - entry.getZ())
						: new BlockPos(2 * door.getX() - entry.getX(), entry.getY(), entry.getZ());
				ports.add(new Port(
						standing.get(0).getAsDouble(),
						standing.get(1).getAsDouble(),
						standing.get(2).getAsDouble(),
						door,
						inside
				));
			}
		} catch (final Exception exception) {
			throw new IllegalStateException("Invalid bundled pressure-port contract", exception);
		}
		// The returned list is immutable.
		return List.copyOf(ports);
	}

	public static int release(final ServerPlayer player) {
		if (!PressureEquipment.available(player)
				|| !player.level().dimension().identifier().toString().equals("astro:mars")
				|| !player.isAlive()
				|| player.isSpectator()
				|| PressureEquipment.score(player, "astro_flight") != 0) {
			return PressureEquipment.feedback(
					player,
					"Release unavailable here or during a journey.",
					false
			);
		}
		if (!PressureEquipment.full(player)) {
			return PressureEquipment.feedback(
					player,
					"Outdoor release refused: wear all four genuine pressure pieces. "
							+ "Entry and emergency return remain available.",
					false
			);
		}
		Port selected = null;
		// best starts at 9, a squared distance, so only ports within three blocks qualify; because
		// the test uses <=, a later port wins a tie.
		double best = 9;
		for (final Port port : PORTS) {
			final double distance = player.distanceToSqr(port.x, port.y, port.z);
			if (distance <= best) {
				best = distance;
				selected = port;
			}
		}
		if (selected == null) {
			return PressureEquipment.feedback(
					player,
					"Stand within three blocks of an inside pressure-door control to request release.",
					false
			);
		}
		// Check that the door and its control are still intact before pressing.
		final ServerLevel level = player.level();
		final BlockPos door = selected.door;
		final BlockPos upper = door.above();
		final BlockPos inside = selected.inside;
		// Refuses rather than reading block states at positions whose chunks are not loaded.
		if (!level.hasChunkAt(door) || !level.hasChunkAt(upper) || !level.hasChunkAt(inside)) {
			return PressureEquipment.feedback(player, "Pressure-door area is not loaded. Nothing changed.", false);
		}
		final BlockState lower = level.getBlockState(door);
		final BlockState doorUpper = level.getBlockState(upper);
		final BlockState control = level.getBlockState(inside);
		// Both door halves must still be iron doors in the correct halves, and the control must be
		// some button; the pattern binds that button for the press below.
		if (!lower.is(Blocks.IRON_DOOR)
				|| !doorUpper.is(Blocks.IRON_DOOR)
				|| lower.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER
				|| doorUpper.getValue(DoorBlock.HALF) != DoubleBlockHalf.UPPER
				|| !(control.getBlock() instanceof ButtonBlock button)) {
			return PressureEquipment.feedback(
					player,
					"Door/control was changed or removed. Nothing was rebuilt or overwritten.",
					false
			);
		}
		// Pressing the button lets vanilla redstone toggle the door.
		button.press(control, level, inside, player);
		return PressureEquipment.feedback(
				player,
				"Full gear checked. Native button cycles the pressure door; "
						+ "the chamber is unsafe while open.",
				true
		);
	}

	public static void register() {
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			// Clicks on the client side, in other dimensions, or where the am_seen objective is
			// missing pass straight through to normal handling.
			if (level.isClientSide()
					|| !(player instanceof ServerPlayer source)
					|| !PressureEquipment.available(source)
					|| !level.dimension().identifier().toString().equals("astro:mars")) {
				return InteractionResult.PASS;
			}
			for (final Port port : PORTS) {
				// Only a click on a port's inside button by a player without full gear is refused;
				// FAIL stops that click so the button is not pressed, and every other click
				// returns PASS.
				if (hit.getBlockPos().equals(port.inside) && !PressureEquipment.full(source)) {
					PressureEquipment.feedback(
							source,
							"Inside release refused: full genuine helmet and suit required. "
									+ "Outside entry and emergency Earth remain available.",
							false
					);
					return InteractionResult.FAIL;
				}
			}
			return InteractionResult.PASS;
		});
	}
}
