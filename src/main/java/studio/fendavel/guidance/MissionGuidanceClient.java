/*
 * Shows each player a mission guidance panel on the HUD and in the world, driven by JSON state the
 * server pushes. The receiver stores the latest state in shared static fields, along with when it
 * last arrived and when its contents last changed. The HUD element draws the panel, and the
 * end-of-tick handler spawns guide particles. Both read that same state, and both stay idle unless
 * the state is fresh, active and for the player's current dimension. A disconnect or an
 * unparseable payload resets everything, so stale guidance never lingers.
 */
package studio.fendavel.guidance;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class MissionGuidanceClient implements ClientModInitializer {
    private static JsonObject state = new JsonObject();
    private static long received, changedAt;
    private static int ticks;

    /** Asks the server to guide toward the given lab; a negative value clears the focus. */
    public static void focus(int lab) {
        // The -1..10 range matches the server's own check, and canSend skips the packet when the
        // server has not registered the focus channel.
        if (lab >= -1 && lab <= 10 && ClientPlayNetworking.canSend(MissionGuidanceMod.Focus.TYPE))
            ClientPlayNetworking.send(new MissionGuidanceMod.Focus(lab));
    }

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(MissionGuidanceMod.State.TYPE,
                (payload, context) -> {
                    try {
                        JsonObject parsed = JsonParser.parseString(payload.json()).getAsJsonObject();
                        // The paging clock restarts only when the contents actually differ, so
                        // identical repeated updates keep the current page turning on schedule.
                        if (!parsed.equals(state)) changedAt = System.nanoTime();
                        state = parsed;
                        received = System.nanoTime();
                    } catch (RuntimeException ignored) {
                        // Any parse failure, such as malformed text or a non-object root, wipes
                        // the state so the panel and particles stop.
                        clear();
                    }
                });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("astro", "mission_guidance"),
                MissionGuidanceClient::extract);
        ClientTickEvents.END_CLIENT_TICK.register(MissionGuidanceClient::particles);
    }

    private static void clear() {
        state = new JsonObject();
        // Zero timestamps make active() fail the freshness test until the next state arrives.
        received = changedAt = 0;
        ticks = 0;
    }

    private static boolean active(Minecraft client) {
        // Guidance disappears within three seconds of the last update. A state without "dimension"
        // yields "" and so never matches the current level.
        return client.player != null && client.level != null && flag("active")
                && System.nanoTime() - received < 3_000_000_000L
                && text("dimension").equals(client.level.dimension().identifier().toString());
    }

    private static String text(String key) {
        // Missing keys read as "", false or 0, so callers need no presence checks.
        return state.has(key) ? state.get(key).getAsString() : "";
    }

    private static boolean flag(String key) {
        return state.has(key) && state.get(key).getAsBoolean();
    }

    private static int value(String key) {
        return state.has(key) ? state.get(key).getAsInt() : 0;
    }

    private static String keyName(Minecraft client, String name, String fallback) {
        // Matching by the binding's name shows the key the player actually bound, and the fallback
        // is used when no such binding exists.
        for (KeyMapping binding : client.options.keyMappings)
            if (binding.getName().equals(name)) return binding.getTranslatedKeyMessage().getString();
        return fallback;
    }

    private static String where(Minecraft client) {
        if (!flag("route")) return "";
        // Adding 0.5 aims at the block centre. Example: marker x=10 and player x=5.5 give dx=5.
        // Height uses the raw y difference and shows a hint only at 4 or more blocks.
        double dx = value("x") + 0.5 - client.player.getX(), dz = value("z") + 0.5 - client.player.getZ(),
                dy = value("y") - client.player.getY(), dist = Math.sqrt(dx * dx + dz * dz);
        String place = text("place"), height = dy >= 4 ? ", above you" : dy <= -4 ? ", below you" : "";
        // Within 0.35 blocks horizontally and half a block vertically, the player counts as
        // standing on the marker.
        if (dist <= 0.35 && Math.abs(dy) < 0.5) return place + ": at the exact marker";
        // atan2(-dx, dz) is the yaw that would face the marker. Subtracting the player's yaw and
        // wrapping gives -180..180. Example: marker due south while facing south gives 0, so
        // "ahead".
        float direction = Mth.wrapDegrees((float) Math.toDegrees(Math.atan2(-dx, dz)) - client.player.getYRot());
        String side = Math.abs(direction) <= 30 ? "ahead" : Math.abs(direction) >= 135 ? "behind you"
                : direction > 0 ? "to your right" : "to your left";
        // Under 3 blocks the distance gets one decimal (2.4), beyond that it is rounded (17).
        return place + "  " + (dist < 3.0 ? String.format(Locale.ROOT, "%.1f", dist) : Long.toString(Math.round(dist)))
                + " blocks " + side + height;
    }

    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft client = Minecraft.getInstance();
        // Hidden while any screen is open or the HUD is toggled off.
        if (!active(client) || client.gui.screen() != null || client.gui.hud.isHidden()) return;

        // Panel width is the scaled width minus margins, clamped to 100..396. Example: 320 gives
        // 308, leaving a 278-pixel text body after the 30-pixel star column.
        int width = Math.max(100, Math.min(396, client.getWindow().getGuiScaledWidth() - 12)),
                body = width - 30;
        List<String> action = wrap(client, text("action"), body),
                hint = wrap(client, text("hint").isBlank() ? "" : "Tip: " + text("hint"), body);
        // Rows fit the top half of the screen at 11 pixels each, clamped to 2..8. Example: scaled
        // height 240 gives (120-48)/11 = 6.
        int lines = Math.max(2, Math.min(8, (client.getWindow().getGuiScaledHeight() / 2 - 48) / 11));
        List<String> visible = new ArrayList<>();
        int page = 0, pages = 1;
        // Long texts are paged, turning to the next page every six seconds.
        long turn = Math.max(0, (System.nanoTime() - changedAt) / 6_000_000_000L);
        // The action text has priority. The hint only fills rows the action leaves empty, and both
        // page on the same clock. Example: 13 action rows with 6 per page give 3 pages, and turn 4
        // shows page 1, rows 6 to 11.
        if (action.size() > lines) {
            pages = (action.size() + lines - 1) / lines;
            page = (int) (turn % pages);
            visible.addAll(action.subList(page * lines, Math.min(action.size(), (page + 1) * lines)));
        } else {
            visible.addAll(action);
            int extra = lines - visible.size();
            if (extra > 0 && !hint.isEmpty()) {
                pages = (hint.size() + extra - 1) / extra;
                page = (int) (turn % pages);
                visible.addAll(hint.subList(page * extra, Math.min(hint.size(), (page + 1) * extra)));
            }
        }
        String route = where(client);
        // 24 pixels for the title area, 11 per text row, 12 for the route row if any, and 12 for
        // the controls row.
        int height = 24 + visible.size() * 11 + (route.isEmpty() ? 0 : 12) + 12;

        graphics.fill(5, 5, 5 + width, 5 + height, 0xDC111521);
        graphics.fill(5, 5, 7, 5 + height, 0xFFFFB347);
        star(graphics, 12, 12, 1);
        // The title is truncated by the page label's width so "2/3" always stays visible.
        String pageLabel = pages > 1 ? "  " + (page + 1) + "/" + pages : "";
        graphics.text(client.font,
                client.font.plainSubstrByWidth(text("title"), body - client.font.width(pageLabel)) + pageLabel,
                28, 12, 0xFFFFB347, false);
        int y = 26;
        for (String line : visible) {
            graphics.text(client.font, line, 12, y, 0xFFF1F4FC, false);
            y += 11;
        }
        if (!route.isEmpty()) {
            graphics.text(client.font, client.font.plainSubstrByWidth(route, width - 16), 12, y + 1,
                    0xFFFFB347, false);
            y += 13;
        }
        String controls = keyName(client, "key.astro.observatory", "J") + " = Mission Control";
        // The rover key is only advertised while the state reports Mars.
        if (text("dimension").equals("astro:mars"))
            controls += "   " + keyName(client, "key.astro_rover.menu", "R") + " = Rover";
        graphics.text(client.font, client.font.plainSubstrByWidth(controls, width - 16), 12, y + 2,
                0xFFBAC6D9, false);
    }

    /**
     * Greedy word wrap: take the longest prefix that fits, then break at its last space. Without a
     * usable space it hard-breaks at the fitted length. When not even one character fits, it takes
     * one code point so the loop always advances. Blank input yields an empty list.
     */
    private static List<String> wrap(Minecraft client, String message, int width) {
        List<String> rows = new ArrayList<>();
        String left = message.trim();
        while (!left.isEmpty()) {
            if (client.font.width(left) <= width) {
                rows.add(left);
                break;
            }
            String fit = client.font.plainSubstrByWidth(left, width);
            if (fit.isEmpty()) fit = left.substring(0, Character.charCount(left.codePointAt(0)));
            int cut = fit.lastIndexOf(' ');
            if (cut <= 0) cut = fit.length();
            rows.add(left.substring(0, cut).trim());
            left = left.substring(cut).trim();
        }
        return rows;
    }

    /** 11x11 pixel mask of the star icon drawn beside the title. */
    private static final String[] STAR = {"00000100000", "00000100000", "00001110000",
            "11111111111", "01111111110", "00111111100", "00011111000", "00111011100",
            "00110001100", "01100000110", "01000000010"};

    /**
     * Every '1' cell becomes a filled size-by-size square offset from the top-left corner.
     */
    private static void star(GuiGraphicsExtractor graphics, int left, int top, int size) {
        for (int y = 0; y < STAR.length; y++)
            for (int x = 0; x < STAR[y].length(); x++)
                if (STAR[y].charAt(x) == '1')
                    graphics.fill(left + x * size, top + y * size, left + (x + 1) * size,
                            top + (y + 1) * size, 0xFFFFB347);
    }

    private static void particles(Minecraft client) {
        // Because of short-circuiting, ticks only counts ticks where every other condition passed,
        // so particles appear every 12th qualifying tick.
        if (!active(client) || client.isPaused() || client.gui.hud.isHidden()
                || client.gui.screen() != null || !flag("route") || ++ticks % 12 != 0) return;
        double cx = value("x") + 0.5, cy = value("y"), cz = value("z") + 0.5,
                dx = cx - client.player.getX(), dz = cz - client.player.getZ(),
                dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 32) {
            // Star outline above the marker, facing the player.
            double rx = client.player.getX() - cx, rz = client.player.getZ() - cz,
                    length = Math.max(0.001, Math.sqrt(rx * rx + rz * rz)),
                    sx = rz / length, sz = -rx / length;
            for (int i = 0; i < 10; i++) {
                // Ten points 36 degrees apart alternate between outer radius 0.75 and inner radius
                // 0.33 to trace the star's spikes.
                double angle = -Math.PI / 2 + i * Math.PI / 5, radius = i % 2 == 0 ? 0.75 : 0.33;
                client.level.addParticle(ParticleTypes.WAX_ON, true, true,
                        cx + sx * Math.cos(angle) * radius, cy + 2.2 + Math.sin(angle) * radius,
                        cz + sz * Math.cos(angle) * radius, 0, 0, 0);
            }
        }
        // A single particle also marks the spot at ground level whenever the player is within 32
        // blocks.
        if (dist < 32) client.level.addParticle(ParticleTypes.WAX_ON, true, true,
                cx, cy + 0.1, cz, 0, 0, 0);
        // Beyond this point dist is above 5, so dividing by it below is safe. No trail is drawn
        // while riding.
        if (dist <= 5 || client.player.isPassenger()) return;
        // Trail along the ground toward the marker, stopping at the first obstacle or gap.
        for (int i = 1; i <= 16; i++) {
            // Steps are half a block, at most 16 of them (8 blocks), and stop 2 blocks short of
            // the marker. A particle goes on every 4th step, which is every 2 blocks.
            double along = i * 0.5;
            if (along > dist - 2) break;
            double px = client.player.getX() + dx / dist * along,
                    pz = client.player.getZ() + dz / dist * along;
            BlockPos standing = BlockPos.containing(px, client.player.getY() + 0.1, pz);
            // The trail stops at an unloaded chunk, at a solid block at foot or head height, or
            // where the block below has no collision shape (a drop).
            if (!client.level.hasChunkAt(standing)
                    || !client.level.getBlockState(standing)
                            .getCollisionShape(client.level, standing).isEmpty()
                    || !client.level.getBlockState(standing.above())
                            .getCollisionShape(client.level, standing.above()).isEmpty()
                    || client.level.getBlockState(standing.below())
                            .getCollisionShape(client.level, standing.below()).isEmpty()) break;
            if (i % 4 == 0)
                client.level.addParticle(ParticleTypes.WAX_ON, true, true, px,
                        client.player.getY() + 0.15, pz, 0, 0, 0);
        }
    }
}
