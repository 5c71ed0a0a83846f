/*
 * Connects a client screen to scoreboard-driven game logic. Clients send numbered actions, which
 * the server checks and queues; at tick end it runs the matching function command and sends back a
 * JSON snapshot of the player's scores. Four static maps keyed by player UUID hold the shared
 * state: timestamps that rate-limit syncs and actions, a watch deadline that drives periodic
 * snapshots, and at most one pending action per player. register sets up payloads, receiver,
 * commands and events together, and disconnect or server stop clears the maps.
 */
package studio.fendavel;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;

public final class ObservatoryNetwork {
    /**
     * Game time of each player's last accepted action, compared against a 6-tick minimum gap.
     */
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();
    /**
     * Game time of each player's last accepted sync request, compared against a 4-tick minimum
     * gap.
     */
    private static final Map<UUID, Long> LAST_SYNC = new HashMap<>();
    /**
     * Game-time deadline until which the player gets a snapshot every 20 ticks; each sync, queued
     * action or command pushes it 1200 ticks ahead.
     */
    private static final Map<UUID, Long> WATCHING = new HashMap<>();

    /** Actions queued by the packet handler, executed at the end of the next server tick. */
    private static final Map<UUID, Integer> PENDING = new HashMap<>();

    private ObservatoryNetwork() {
    }

    public static void register() {
        // The payload types are registered first because the receiver, the canSend checks and
        // every send below refer to them.
        PayloadTypeRegistry.serverboundPlay().register(Action.TYPE, Action.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(State.TYPE, State.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(Action.TYPE, (action, context) -> {
            ServerPlayer player = context.player();
            // All timing uses the level's game time in ticks, so the rate limits follow the world
            // clock rather than wall time.
            long now = player.level().getGameTime();
            // id 0 requests a state sync, id -1 closes the screen
            if (action.id() == 0) {
                // The -100 default lets a first request pass; for example, a sync at tick 100
                // blocks one at 103 (gap 3) but allows one at 104.
                if (now - LAST_SYNC.getOrDefault(player.getUUID(), -100L) < 4) return;
                LAST_SYNC.put(player.getUUID(), now);
                WATCHING.put(player.getUUID(), now + 1_200L);
                send(player, false);
                return;
            }
            if (action.id() == -1) {
                WATCHING.remove(player.getUUID());
                return;
            }
            // Any other id passes in order through player state, a known function, the rate limit,
            // then each optional content gate; a failed gate replies with a notice and drops the
            // action.
            if (!player.isAlive() || player.isSpectator() || !ready(player)) return;
            // Unknown ids are ignored silently, before the rate limit is stamped.
            if (ObservatoryActions.function(action.id()) == null) return;
            if (now - LAST_ACTION.getOrDefault(player.getUUID(), -100L) < 6) return;
            // The stamp is written before the gates below, so an action rejected by a gate still
            // uses up the 6-tick window.
            LAST_ACTION.put(player.getUUID(), now);
            if (ObservatoryActions.requiresCampus(action.id()) && !campusAvailable(player)) {
                send(player, false, "Science City labs are unavailable in this world. Your original expedition remains available.");
                return;
            }
            if (ObservatoryActions.requiresExpansion(action.id()) && !expansionAvailable(player)) {
                send(player, false, "The South Commons experiments are unavailable in this world. Existing science and expeditions remain available.");
                return;
            }
            if ((ObservatoryActions.requiresMarsScience(action.id()) && !marsAvailable(player))
                    || (ObservatoryActions.requiresEquipment(action.id()) && !PressureEquipment.available(player))) {
                send(player, false, "Mars Alpha5 equipment/science is unavailable in this world.");
                return;
            }
            if (ObservatoryActions.requiresField(action.id()) && !fieldAvailable(player)) {
                send(player, false, "Field survey is unavailable or still initializing in this world.");
                return;
            }
            // Only one action per player is held, so a later one arriving before the tick ends
            // replaces it; the function itself runs in the END_SERVER_TICK handler.
            PENDING.put(player.getUUID(), action.id());
            WATCHING.put(player.getUUID(), now + 1_200L);
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            for (String name : new String[] {"astro", "observatory"}) {
                dispatcher.register(Commands.literal(name).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Clients that cannot receive State get a chat hint instead, and the command
                    // returns 0 to report failure.
                    if (!ServerPlayNetworking.canSend(player, State.TYPE)) {
                        player.sendSystemMessage(Component.literal("The COMET DOCK mod is required. Use /trigger astro_action set 20 for your journal."));
                        return 0;
                    }
                    // Unlike the periodic snapshots, this one sets open to true.
                    WATCHING.put(player.getUUID(), player.level().getGameTime() + 1_200L);
                    send(player, true);
                    return 1;
                }));
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // remove consumes the queued action whatever happens next, so one that fails the
                // checks below is dropped rather than retried.
                Integer action = PENDING.remove(player.getUUID());
                if (action != null && player.isAlive() && !player.isSpectator() && ready(player)) {
                    // The gates are checked again because objectives can disappear between
                    // receiving the packet and this tick.
                    if (ObservatoryActions.requiresCampus(action) && !campusAvailable(player)) {
                        send(player, false, "Science City datapack became unavailable. No science action was executed.");
                        continue;
                    }
                    if (ObservatoryActions.requiresExpansion(action) && !expansionAvailable(player)) {
                        send(player, false, "Expansion datapack became unavailable. No South Commons action was executed.");
                        continue;
                    }
                    if ((ObservatoryActions.requiresMarsScience(action) && !marsAvailable(player))
                            || (ObservatoryActions.requiresEquipment(action) && !PressureEquipment.available(player))) {
                        send(player, false, "Mars Alpha5 became unavailable. No action was executed.");
                        continue;
                    }
                    if (ObservatoryActions.requiresField(action) && !fieldAvailable(player)) {
                        send(player, false, "Field survey became unavailable. No field action was executed.");
                        continue;
                    }
                    // The function runs as the player, in the player's level and at their
                    // position, so @s and relative coordinates inside it resolve to that player.
                    CommandSourceStack source = server.createCommandSourceStack()
                            .withEntity(player).withLevel(player.level()).withPosition(player.position());
                    server.getCommands().performPrefixedCommand(source,
                            "function " + ObservatoryActions.function(action));
                    // An immediate snapshot lets the client see the function's effect without
                    // waiting for the 20-tick cadence.
                    send(player, false);
                }
                // The -1 default makes unwatched players fall into the removal branch, which does
                // nothing for them. Example: watching set at game time 5000 gives 6200; snapshots
                // follow until 6200, and at 6201 the entry is removed.
                long until = WATCHING.getOrDefault(player.getUUID(), -1L);
                // tickCount is the player's own age, so each player's 20-tick cadence has its own
                // phase.
                if (until >= player.level().getGameTime() && player.tickCount % 20 == 0) {
                    send(player, false);
                } else if (until < player.level().getGameTime()) {
                    WATCHING.remove(player.getUUID());
                }
            }
        });
        // Dropping per-player entries on disconnect keeps the maps bounded by the players online.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> clear(handler.player.getUUID()));
        // The maps are static and outlive a single server instance, so they are emptied when it
        // stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LAST_ACTION.clear();
            LAST_SYNC.clear();
            WATCHING.clear();
            PENDING.clear();
        });
    }

    /**
     * Also clears the PressureEquipment state held for this player.
     */
    private static void clear(UUID player) {
        PressureEquipment.clear(player);
        LAST_ACTION.remove(player);
        LAST_SYNC.remove(player);
        WATCHING.remove(player);
        PENDING.remove(player);
    }

    /**
     * Returns null when the objective is missing or the player has no score in it, which callers
     * treat as absent rather than zero.
     */
    private static Integer score(ServerPlayer player, String objectiveId) {
        ServerScoreboard scoreboard = player.level().getScoreboard();
        Objective objective = scoreboard.getObjective(objectiveId);
        if (objective == null) return null;
        ReadOnlyScoreInfo info = scoreboard.getPlayerScoreInfo(player, objective);
        return info == null ? null : info.value();
    }

    private static boolean ready(ServerPlayer player) {
        // Comparing a boxed 1 against the result makes a null score false, so only a score of
        // exactly 1 counts as ready.
        return Integer.valueOf(1).equals(score(player, "astro_seen"));
    }

    /**
     * Each content gate only tests that its counting objective exists, not any score in it.
     */
    private static boolean campusAvailable(ServerPlayer player) {
        return player.level().getScoreboard().getObjective("ast_count") != null;
    }
    private static boolean marsAvailable(ServerPlayer player) {
        return player.level().getScoreboard().getObjective("mx_count") != null;
    }
    private static boolean expansionAvailable(ServerPlayer player) {
        return player.level().getScoreboard().getObjective("ax_count") != null;
    }

    private static boolean fieldAvailable(ServerPlayer player) {
        // Field survey also needs the player's mf_seen score to be exactly 1, so it can be off for
        // one player and on for another.
        return player.level().getScoreboard().getObjective("mf_count") != null
                && Integer.valueOf(1).equals(score(player, "mf_seen"));
    }

    private static void send(ServerPlayer player, boolean open) {
        send(player, open, "");
    }

    private static void send(ServerPlayer player, boolean open, String notice) {
        // Players without the client payload channel are skipped silently, which keeps the
        // periodic tick sends harmless for them.
        if (!ServerPlayNetworking.canSend(player, State.TYPE)) return;
        JsonObject json = new JsonObject();
        String pressureNotice = PressureEquipment.takeNotice(player);
        // A notice from PressureEquipment takes precedence over the one passed in.
        if (!pressureNotice.isEmpty()) notice = pressureNotice;
        PressureEquipment.state(player, json);
        json.addProperty("mars_available", marsAvailable(player));
        json.addProperty("ready", ready(player));
        json.addProperty("open", open);
        json.addProperty("campus_available", campusAvailable(player));
        json.addProperty("expansion_available", expansionAvailable(player));
        json.addProperty("field_available", fieldAvailable(player));
        if (!notice.isEmpty()) json.addProperty("notice", notice);
        json.addProperty("dimension", player.level().dimension().identifier().toString());
        // Scores that are missing are left out of the JSON, so the client sees an absent key
        // rather than zero.
        for (String key : new String[] {"mode", "mission", "oxygen", "fuel", "kit", "flight", "safe"}) {
            Integer value = score(player, "astro_" + key);
            if (value != null) json.addProperty(key, value);
        }
        // Each score group is added only when its gate passes, which keeps unavailable content out
        // of the snapshot.
        if (campusAvailable(player)) {
            for (String key : new String[] {"ast_count", "ast_s1", "ast_s2", "ast_s3", "ast_s4"}) {
                Integer value = score(player, key);
                if (value != null) json.addProperty(key, value);
            }
        }
        if (expansionAvailable(player)) {
            for (String key : new String[] {"ax_count", "ax_s5", "ax_s6", "ax_s7", "ax_lp", "ax_cp", "ax_wp",
                    "ax_lopen", "ax_lcover", "ax_lback", "ax_ldrop", "ax_cin", "ax_cout", "ax_cdrop", "ax_wmove", "ax_wsum"}) {
                Integer value = score(player, key);
                if (value != null) json.addProperty(key, value);
            }
        }
        if (marsAvailable(player)) {
            for (String key : new String[] {"mx_count", "mx_s1", "mx_s2", "mx_s3", "mx_rp", "mx_ip", "mx_hp",
                    "mx_rin", "mx_rout", "mx_rfit", "mx_rleft", "mx_iice", "mx_isrc", "mx_ifill",
                    "mx_hbase", "mx_hleak", "mx_hback"}) {
                Integer value = score(player, key);
                if (value != null) json.addProperty(key, value);
            }
        }
        if (fieldAvailable(player)) {
            for (String key : new String[] {"mf_seen", "mf_count", "mf_done", "mf_phase", "mf_age", "mf_hold",
                    "mf_y0", "mf_x1", "mf_y1", "mf_z1", "mf_x2", "mf_y2", "mf_z2", "mf_y3",
                    "mf_rise", "mf_runx", "mf_cross", "mf_grade10", "mf_close"}) {
                Integer value = score(player, key);
                if (value != null) json.addProperty(key, value);
            }
        }
        // The serialized JSON has to fit within the 4096-character limit in State's codec.
        ServerPlayNetworking.send(player, new State(json.toString()));
    }

    /**
     * The id travels as a VarInt; 0 and -1 are reserved for sync and close, and any other id is
     * looked up in ObservatoryActions.
     */
    public record Action(int id) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(Identifier.fromNamespaceAndPath("astro", "observatory_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeVarInt(packet.id()),
                buf -> new Action(buf.readVarInt()));
        @Override public Type<Action> type() { return TYPE; }
    }

    /**
     * Both encoder and decoder cap the JSON string at 4096 characters.
     */
    public record State(String json) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(Identifier.fromNamespaceAndPath("astro", "observatory_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeUtf(packet.json(), 4_096),
                buf -> new State(buf.readUtf(4_096)));
        @Override public Type<State> type() { return TYPE; }
    }
}
