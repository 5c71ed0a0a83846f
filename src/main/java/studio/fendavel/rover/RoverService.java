/*
 * Keeps at most one Mars rover entity per player. It spawns the rover at a rover station pad when
 * the player clicks the pad or runs /rover, and discards it when the owner leaves, dies, changes
 * dimension, idles too long, parks it or the server stops. register hooks Fabric lifecycle,
 * connection, tick, block-use and command events into three static maps keyed by player UUID,
 * which all handlers share. Spawning and parking go through action, and every teardown goes
 * through remove. tracked, removed, safeFloor and safeTravel take a level or a rover and serve
 * callers outside this class for ownership and terrain checks.
 */
package studio.fendavel.rover;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import studio.fendavel.PressureEquipment;
import studio.fendavel.guidance.CometMapConfig;

public final class RoverService {
	private RoverService() {}

	/**
	 * Holds the live rover for each owner UUID; an entry can point to an entity that has since
	 * been removed, so readers check isRemoved.
	 */
	private static final Map<UUID, MarsRover> ROVERS = new HashMap<>();
	/**
	 * Server tick of each player's last accepted action, used as a short cooldown against repeated
	 * clicks or commands.
	 */
	private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();
	/**
	 * Tick at which each rover was first seen unridden by the periodic check; this drives the idle
	 * timeout.
	 */
	private static final Map<UUID, Long> IDLE_SINCE = new HashMap<>();
	/**
	 * Set on start and cleared on stop; most methods return early while it is null.
	 */
	private static MinecraftServer server;

	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register(started -> {
			server = started;
			// The maps are static, so they are cleared here to drop any state left from an earlier
			// server run in the same process.
			ROVERS.clear();
			LAST_ACTION.clear();
			IDLE_SINCE.clear();
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(stopping -> {
			// Keys are copied first because remove deletes from ROVERS while the loop runs.
			for (UUID id : ROVERS.keySet().toArray(new UUID[0])) remove(id);
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(stopped -> {
			server = null;
			ROVERS.clear();
			LAST_ACTION.clear();
			IDLE_SINCE.clear();
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, sender) -> {
			remove(handler.player.getUUID());
			// remove does not touch the cooldown map, so the cooldown entry is dropped here
			// separately.
			LAST_ACTION.remove(handler.player.getUUID());
		});
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (entity instanceof ServerPlayer player) remove(player.getUUID());
		});
		ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, from, to) -> remove(player.getUUID()));
		ServerTickEvents.END_SERVER_TICK.register(current -> {
			// Runs once every 20 ticks, so idle and distance limits are checked at that
			// granularity.
			if (current.getTickCount() % 20 != 0) return;
			long now = current.getTickCount();
			for (UUID id : ROVERS.keySet().toArray(new UUID[0])) {
				MarsRover rover = ROVERS.get(id);
				ServerPlayer owner = current.getPlayerList().getPlayer(id);
				// A missing or removed rover, an offline owner or an owner in another level all
				// lead to cleanup.
				if (rover == null || rover.isRemoved() || owner == null || owner.level() != rover.level()) { remove(id); continue; }
				// Riding resets the idle clock; the next unridden check starts a fresh timestamp.
				if (rover.isVehicle()) IDLE_SINCE.remove(id);
				else {
					long idleSince = IDLE_SINCE.computeIfAbsent(id, ignored -> now);
					// Uses squared distance (9216 for 96 blocks) and 6000 ticks of idling.
					// Example: if the rover is first seen idle at tick 4000, it is parked at the
					// first check where now reaches 10000.
					if (owner.distanceToSqr(rover) > 96.0 * 96.0 || now - idleSince >= 6000L) {
						remove(id);
						message(owner, "Your idle rover was parked. Call it again at the Rover Station.");
					}
				}
			}
		});
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			if (world.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer) || !mars(world) || server == null || player.isSecondaryUseActive()) return InteractionResult.PASS;
			BlockPos station = null;
			// The clicked block must sit directly below a configured station position; the first
			// match wins.
			for (CometMapConfig.Target candidate : CometMapConfig.roverStations(server)) if (hit.getBlockPos().equals(candidate.pos().below())) { station = candidate.pos(); break; }
			if (station == null || !hit.getBlockPos().equals(station.below())) return InteractionResult.PASS;
			// The player must be within 6 blocks (36 squared) of the pad centre.
			if (serverPlayer.distanceToSqr(station.getX() + 0.5, station.getY(), station.getZ() + 0.5) > 6.0 * 6.0) return InteractionResult.PASS;
			// The known station is passed along so the call does not search for the nearest pad.
			action(serverPlayer, 1, station);
			return InteractionResult.SUCCESS;
		});
		CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> {
			LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("rover");
			// Bare /rover uses code 0, which shows the controls like "controls" (3); 1 calls a
			// rover and 2 parks it.
			root.executes(context -> command(context.getSource().getPlayerOrException(), 0));
			root.then(Commands.literal("call").executes(context -> command(context.getSource().getPlayerOrException(), 1)));
			root.then(Commands.literal("park").executes(context -> command(context.getSource().getPlayerOrException(), 2)));
			root.then(Commands.literal("controls").executes(context -> command(context.getSource().getPlayerOrException(), 3)));
			dispatcher.register(root);
		});
	}

	/**
	 * Always reports success to Brigadier, even when action ignored or rejected the request.
	 */
	private static int command(ServerPlayer player, int action) { action(player, action); return 1; }
	public static void message(ServerPlayer player, String text) { player.sendSystemMessage(Component.literal(text)); }
	private static boolean mars(Level level) { return "astro:mars".equals(level.dimension().identifier().toString()); }
	private static int score(ServerPlayer player, String objective) { return PressureEquipment.score(player, objective); }

	/**
	 * Requires the scoreboard value astro_seen to be 1 and astro_flight to be 0, plus full
	 * pressure equipment.
	 */
	public static boolean eligible(ServerPlayer player) {
		return mars(player.level()) && player.isAlive() && !player.isSpectator()
				&& score(player, "astro_seen") == 1 && score(player, "astro_flight") == 0
				&& PressureEquipment.available(player) && PressureEquipment.full(player);
	}

	public static boolean mayDrive(ServerPlayer player) {
		if (eligible(player)) return true;
		message(player, "Drive on Mars with your full genuine pressure kit worn. Finish any rocket journey first.");
		return false;
	}

	public static void action(ServerPlayer player, int action) {
		action(player, action, null);
	}

	private static void action(ServerPlayer player, int action, BlockPos stationUnderBlock) {
		if (server == null || action < 0 || action > 3) return;
		long now = server.getTickCount();
		// 10-tick cooldown; the default of -100 lets a first action through. Example: after an
		// accepted action at tick 100, one at tick 105 is ignored and one at 110 runs. Ignored
		// attempts do not reset the timestamp.
		if (now - LAST_ACTION.getOrDefault(player.getUUID(), -100L) < 10L) return;
		LAST_ACTION.put(player.getUUID(), now);
		// Controls and park skip the driving checks, so they work without eligible gear.
		if (action == 0 || action == 3) { controls(player); return; }
		if (action == 2) { park(player); return; }
		if (!mayDrive(player)) return;
		if (player.isPassenger()) { message(player, "SHIFT to step off before calling a rover."); return; }
		MarsRover parked = ROVERS.get(player.getUUID());
		// A live rover already tracked for the player blocks a second spawn.
		if (parked != null && !parked.isRemoved()) {
			message(player, "Your rover is waiting at " + coords(parked.position()) + ". Right-click it to ride.");
			return;
		}
		BlockPos station = stationUnderBlock == null ? closestPad(player) : stationUnderBlock;
		if (station == null) { message(player, "The rover station is waiting for its city map contract."); return; }
		Vec3 spawn = new Vec3(station.getX() + 0.5, station.getY(), station.getZ() + 0.5);
		// Spawning needs the player within 24 blocks (576 squared) of the pad centre.
		if (player.position().distanceToSqr(spawn) > 24.0 * 24.0) {
			message(player, "Walk to the Mars Rover Station at " + coords(spawn) + ", then press R and CALL ROVER.");
			return;
		}
		ServerLevel level = player.level();
		MarsRover rover = RoverMod.ROVER.create(level, EntitySpawnReason.TRIGGERED);
		if (rover == null) { message(player, "Rover could not be prepared. Nothing changed."); return; }
		// Position and owner are set before clearPad, because clearPad reads the rover's block
		// position and bounding box.
		rover.snapTo(spawn.x, spawn.y, spawn.z, player.getYRot(), 0.0F);
		rover.setup(player.getUUID());
		// On failure the rover was never added or tracked, so nothing needs undoing.
		if (!clearPad(rover)) { message(player, "Rover Station needs a clear, supported 3 by 3 space. Move away from its centre and try again."); return; }
		// The rover is registered before it enters the world, and both map entries are rolled back
		// if addFreshEntity refuses it.
		ROVERS.put(player.getUUID(), rover);
		IDLE_SINCE.put(player.getUUID(), (long) server.getTickCount());
		if (!level.addFreshEntity(rover)) { ROVERS.remove(player.getUUID()); IDLE_SINCE.remove(player.getUUID()); message(player, "Rover could not enter the world. No rover was added."); return; }
		message(player, "Your six-wheel Mars rover is ready. Right-click it to ride. W go, S brake / reverse, A D steer, SPACE stop, SHIFT step off.");
	}

	private static void controls(ServerPlayer player) {
		message(player, "MARS ROVER: open the Rover menu (default R). At the Rover Station choose CALL ROVER, then right-click your rover to ride. Use your movement keys to drive, jump key to stop, and sneak key to step off. Full genuine pressure gear stays worn. Rover driving does not complete missions or protect suit oxygen. The rover parks when you leave, die, change planet or stop the game.");
		if (server != null) {
			BlockPos pad = closestPad(player);
			if (pad != null) message(player, "Mars Rover Station: " + pad.getX() + ", " + pad.getY() + ", " + pad.getZ() + ". Right-click its marked floor pad to call a rover. /rover call and /rover park are menu fallbacks.");
		}
	}

	/**
	 * Parking is refused while a passenger is aboard, so the rider is never ejected by this path.
	 */
	private static void park(ServerPlayer player) {
		if (!mars(player.level()) || !player.isAlive() || player.isSpectator()) { message(player, "Park your rover on Mars after stepping off."); return; }
		MarsRover rover = ROVERS.get(player.getUUID());
		if (rover == null || rover.isRemoved()) { message(player, "Your rover is already parked."); return; }
		if (rover.isVehicle()) { message(player, "SHIFT to step off before parking your rover."); return; }
		remove(player.getUUID());
		message(player, "Rover parked. Call it again at the Rover Station when you want to drive.");
	}

	/**
	 * Safe to call repeatedly: a missing entry does nothing. The rover is stopped, then emptied,
	 * then discarded. The cooldown entry is left in place.
	 */
	public static void remove(UUID playerId) {
		MarsRover rover = ROVERS.remove(playerId);
		IDLE_SINCE.remove(playerId);
		if (rover != null && !rover.isRemoved()) {
			rover.stopNow();
			rover.ejectPassengers();
			rover.discard();
		}
	}

	/**
	 * True only when this exact instance is the registered rover on Mars and its owner is online,
	 * alive and in the same level.
	 */
	static boolean tracked(MarsRover rover) {
		if (server == null || rover.owner() == null || !mars(rover.level()) || ROVERS.get(rover.owner()) != rover) return false;
		ServerPlayer owner = server.getPlayerList().getPlayer(rover.owner());
		return owner != null && owner.isAlive() && !owner.hasDisconnected() && owner.level() == rover.level();
	}
	/**
	 * The identity check keeps an older rover from unregistering a newer one owned by the same
	 * player.
	 */
	static void removed(MarsRover rover) {
		if (ROVERS.get(rover.owner()) == rover) { ROVERS.remove(rover.owner()); IDLE_SINCE.remove(rover.owner()); }
	}

	/**
	 * A floor must be loaded, have a collision shape, hold no fluid and not be one of the listed
	 * damaging blocks.
	 */
	public static boolean safeFloor(Level level, BlockPos position) {
		if (!level.isLoaded(position)) return false;
		BlockState state = level.getBlockState(position);
		return !state.isAir() && !state.getCollisionShape(level, position).isEmpty() && state.getFluidState().isEmpty()
				&& !state.is(Blocks.MAGMA_BLOCK)
				&& !state.is(Blocks.CACTUS) && !state.is(Blocks.CAMPFIRE) && !state.is(Blocks.SOUL_CAMPFIRE)
				&& !state.is(Blocks.FIRE) && !state.is(Blocks.SOUL_FIRE);
	}

	private static boolean clearPad(MarsRover rover) {
		Level level = rover.level(); BlockPos center = rover.blockPosition();
		if (!level.isLoaded(center.below()) || !level.isLoaded(center.above(2))) return false;
		String roadBlock = CometMapConfig.roverRoadBlockId(server);
		// When the config names a road block, the block under the pad centre must match its
		// registry id; a null or blank value allows any floor.
		if (roadBlock != null && !roadBlock.isBlank() && !BuiltInRegistries.BLOCK.getKey(level.getBlockState(center.below()).getBlock()).toString().equals(roadBlock)) return false;
		// Each of the nine columns needs a safe floor below it and three blocks (y 0 to 2) with no
		// collision shape and no fluid.
		for (int x=-1; x<=1; x++) for (int z=-1; z<=1; z++) { BlockPos base = center.offset(x,0,z); if (!level.isLoaded(base.above(2)) || !safeFloor(level, base.below())) return false; for (int y=0; y<=2; y++) { BlockPos column = base.above(y); if (!level.getBlockState(column).getCollisionShape(level, column).isEmpty() || !level.getBlockState(column).getFluidState().isEmpty()) return false; } }
		// Also rejects overlap with blocks, and any non-spectator entity within 0.15 blocks of the
		// rover's box.
		return level.noCollision(rover, rover.getBoundingBox()) && level.getEntities(rover, rover.getBoundingBox().inflate(0.15), entity -> !entity.isSpectator()).isEmpty();
	}

	static boolean safeTravel(MarsRover rover, Vec3 movement) {
		// Every block column that the moved bounding box overlaps is checked at the rover's
		// current height.
		AABB next = rover.getBoundingBox().move(movement);
		for (int x = (int) Math.floor(next.minX); x <= (int) Math.floor(next.maxX); x++) for (int z = (int) Math.floor(next.minZ); z <= (int) Math.floor(next.maxZ); z++) {
			// The 0.05 offset picks the block at the rover's feet even when the rover stands
			// exactly on a block top.
			BlockPos base = BlockPos.containing(x, rover.getY() + 0.05, z);
			if (!rover.level().isLoaded(base.above(3))) return false;
			boolean rise = safeFloor(rover.level(), base);
			// If the feet block is solid, it is treated as a one-block rise and the body is
			// checked 1 to 3 above it. Otherwise the floor may be one or two blocks down and the
			// body is checked 0 to 2.
			boolean floorBelow = safeFloor(rover.level(), base.below()) || safeFloor(rover.level(), base.below(2));
			if (!rise && !floorBelow) return false;
			// Fluids and the listed hazards fail at any checked height, but solid collision fails
			// only from y 2 upward. Example: with feet at y 64 and floor at 63, only block 66 must
			// be free of collision.
			for (int y = rise ? 1 : 0; y <= (rise ? 3 : 2); y++) { BlockPos body = base.above(y); BlockState state = rover.level().getBlockState(body); if (!state.getFluidState().isEmpty() || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE) || state.is(Blocks.CACTUS) || state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE)) return false; if (y >= 2 && !state.getCollisionShape(rover.level(), body).isEmpty()) return false; }
		}
		return true;
	}

	/**
	 * Each coordinate is floored, so negative values round down (-0.5 shows as -1).
	 */
	private static String coords(Vec3 pos) { return (int) Math.floor(pos.x) + ", " + (int) Math.floor(pos.y) + ", " + (int) Math.floor(pos.z); }

	/**
	 * Returns null when there is no server or the map config is invalid, and the spawn path then
	 * reports the missing contract.
	 */
	private static BlockPos closestPad(ServerPlayer player) {
		if (server == null || !CometMapConfig.valid(server)) return null;
		CometMapConfig.Target nearest = CometMapConfig.nearestRoverStation(server, player.position());
		return nearest == null ? null : nearest.pos();
	}
}
