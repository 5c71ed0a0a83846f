/*
 * Runs the server side of mission guidance by registering a state payload sent to clients and a
 * focus payload received from them. Every 10 ticks it builds a JSON object for each connected
 * player who can receive it. describe turns scoreboard values, carried glass and pressure gear
 * into a progress record, picks a step from it, and may replace that step with a lab step based on
 * the player's chosen focus. Focus choices live in a per-player map that is filled by focus
 * packets and emptied on disconnect, on server stop, or when the chosen lab turns out invalid.
 */
package studio.fendavel.guidance;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;

import studio.fendavel.PressureEquipment;

public final class MissionGuidanceMod implements ModInitializer {
    /**
     * Values are lab numbers 0..10, and a missing entry means no focus.
     */
    private static final Map<UUID, Integer> FOCUS = new HashMap<>();

    public record State(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("astro", "comet_guidance_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (buffer, state) -> buffer.writeUtf(state.json(), 2048),
                buffer -> new State(buffer.readUtf(2048)));

        @Override public CustomPacketPayload.Type<State> type() { return TYPE; }
    }

    public record Focus(int lab) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Focus> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("astro", "comet_guidance_focus"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Focus> CODEC = StreamCodec.of(
                (buffer, focus) -> buffer.writeVarInt(focus.lab()),
                buffer -> new Focus(buffer.readVarInt()));

        @Override public CustomPacketPayload.Type<Focus> type() { return TYPE; }
    }

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.clientboundPlay().register(State.TYPE, State.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Focus.TYPE, Focus.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Focus.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Focus changes are ignored from dead players and spectators, and from anyone whose
            // astro_seen score is not exactly 1, which includes a missing score read as -1.
            if (payload.lab() < -1 || payload.lab() > 10 || !player.isAlive() || player.isSpectator()
                    || score(player, "astro_seen", -1) != 1) return;
            // -1 clears the focus, and 0..10 replaces any earlier choice.
            if (payload.lab() < 0) FOCUS.remove(player.getUUID());
            else FOCUS.put(player.getUUID(), payload.lab());
        });
        ServerLifecycleEvents.SERVER_STARTED.register(CometMapConfig::load);
        // Config and focus choices are both dropped so a later server start begins empty.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            CometMapConfig.clear(server);
            FOCUS.clear();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                FOCUS.remove(handler.player.getUUID()));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // State goes out twice a second at the normal 20 ticks per second, which is well
            // inside the client's three-second freshness window.
            if (server.getTickCount() % 10 != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!ServerPlayNetworking.canSend(player, State.TYPE)) continue;
                JsonObject json = new JsonObject();
                String dimension = player.level().dimension().identifier().toString();
                // Players outside Mars and the Overworld, or otherwise ineligible, still receive
                // {"active":false} so their panel hides.
                boolean relevant = player.isAlive() && !player.isSpectator()
                        && score(player, "astro_seen", -1) == 1
                        && (dimension.equals("astro:mars")
                                || dimension.equals("minecraft:overworld"));
                json.addProperty("active", relevant);
                if (relevant) describe(player, json);
                ServerPlayNetworking.send(player, new State(json.toString()));
            }
        });
    }

    /**
     * Returns the fallback both when the objective does not exist and when the player has no score
     * in it.
     */
    private static int score(ServerPlayer player, String objectiveId, int fallback) {
        ServerScoreboard board = player.level().getScoreboard();
        Objective objective = board.getObjective(objectiveId);
        if (objective == null) return fallback;
        ReadOnlyScoreInfo info = board.getPlayerScoreInfo(player, objective);
        return info == null ? fallback : info.value();
    }

    private static void describe(ServerPlayer player, JsonObject json) {
        String dimension = player.level().dimension().identifier().toString();
        json.addProperty("dimension", dimension);
        MinecraftServer server = player.level().getServer();
        // Without a valid map config the player gets a fixed notes step with no route.
        if (!CometMapConfig.valid(server)) {
            json.addProperty("title", "MISSION NOTES");
            json.addProperty("action", "Map guidance is unavailable. Open Mission Control for mission notes.");
            json.addProperty("route", false);
            return;
        }
        int glass = 0;
        // Slots 0..35 cover the main inventory and hotbar, and glass stack sizes are summed across
        // them.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.GLASS)) glass += stack.getCount();
        }
        boolean suit = score(player, "am_full", -1) == 1;
        // When pressure equipment is available, the score-based suit value is replaced. The suit
        // then counts only if all four armour slots, checked in head-to-feet order, report a
        // positive style.
        if (PressureEquipment.available(player)) {
            suit = true;
            EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
            for (int i = 0; i < slots.length; i++) suit &= PressureEquipment.style(player.getItemBySlot(slots[i]), i) > 0;
        }
        GuidancePlan.Progress progress = new GuidancePlan.Progress(
                score(player, "astro_mission", -1),
                score(player, "astro_kit", 0) == 1, dimension.equals("astro:mars"),
                score(player, "astro_sand", 0), score(player, "astro_ice", 0),
                score(player, "ast_ct", 0) > score(player, "ast_ct_base", 0),
                score(player, "ast_cf", 0) > score(player, "ast_cf_base", 0), glass,
                score(player, "astro_flight", 0), suit);
        GuidancePlan.Step step = GuidancePlan.step(progress);
        int focus = FOCUS.getOrDefault(player.getUUID(), -1);
        // A lab focus applies only while the flight score is 0, and on Mars only once gearReady()
        // reports true.
        if (focus >= 0 && progress.flight() == 0 && (!progress.onMars() || progress.gearReady())) {
            // A lab whose flag score is missing cannot be guided, so the focus is dropped.
            if (score(player, ScienceGuidance.flag(focus), -1) < 0) FOCUS.remove(player.getUUID());
            else {
                int lab = focus;
                // Finished labs are skipped unless still in progress. Example: focus 3 with lab
                // 3's flag at 1 (lab 3 has no progress objective) and lab 4's flag at 0 settles on
                // lab 4.
                while (lab <= 10 && score(player, ScienceGuidance.flag(lab), -1) == 1
                        && !scienceActive(player, lab)) lab++;
                // If the lab's world matches the player's, its own step is used. Otherwise a
                // travel step is used, but only with the kit, mission at least 1 and gear ready.
                // In every other case the general plan step stays.
                if (lab > 10 || score(player, ScienceGuidance.flag(lab), -1) < 0) FOCUS.remove(player.getUUID());
                else if (ScienceGuidance.mars(lab) == progress.onMars())
                    step = ScienceGuidance.step(lab, key -> score(player, key, -1));
                else if (progress.kit() && progress.mission() >= 1 && progress.gearReady())
                    step = new GuidancePlan.Step("lab-travel", "TRAVEL TO YOUR NEXT LAB",
                            progress.onMars()
                                    ? "Return to the rocket pad. Choose RETURN TO EARTH for the next lab."
                                    : "Prepare full pressure gear and choose LAUNCH TO MARS for the next lab.",
                            progress.onMars() ? "mars_pad" : "earth_pad");
            }
        }
        json.addProperty("id", step.id());
        json.addProperty("title", step.title());
        json.addProperty("action", step.action());
        json.addProperty("contract", CometMapConfig.contractId(server));

        CometMapConfig.Target target = CometMapConfig.target(server, step.route());
        // Rover pad routes go to whichever station is nearest the player instead of a fixed
        // target.
        if (step.route().equals("rover_pad"))
            target = CometMapConfig.nearestRoverStation(server, player.position());
        // Coordinates are only sent when the target is in the player's dimension, and the client
        // reads their absence as no route.
        boolean route = target != null && target.dimension().equals(dimension);
        json.addProperty("route", route);
        if (route) {
            if (!target.hint().isBlank()) json.addProperty("hint", target.hint());
            json.addProperty("place", target.name());
            json.addProperty("x", target.pos().getX());
            json.addProperty("y", target.pos().getY());
            json.addProperty("z", target.pos().getZ());
        }
    }

    private static boolean scienceActive(ServerPlayer player, int lab) {
        // Labs 1 and 3 have no progress objective, so they never count as in progress.
        String flag = switch (lab) {
            case 0 -> "ast_ma";
            case 2 -> "ast_ea";
            case 4 -> "ax_lp";
            case 5 -> "ax_cp";
            case 6 -> "ax_wp";
            case 7 -> "mx_rp";
            case 8 -> "mx_ip";
            case 9 -> "mx_hp";
            case 10 -> "mf_phase";
            default -> "";
        };
        return !flag.isEmpty() && score(player, flag, 0) > 0;
    }
}
