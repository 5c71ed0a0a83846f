/*
 * Stand-in for the game's host (see README): the example console. It starts the mod the way
 * Fabric would (main entrypoints, client, client entrypoints, integrated server), joins player
 * Dev in the overworld at 0.5 70 0.5, then reads a player's inputs as lines from stdin (or from the
 * file given second) and prints what the game shows.
 */
package net.minecraft.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.backend.opengl.GlCommandEncoder;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.standin.Launcher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Objective;

public final class Console {
    /** A console verb: the words after the verb's name. */
    public interface Verb {
        void run(String[] args) throws Exception;
    }

    private static Console instance;

    private final Path world;
    private final Map<String, Verb> verbs = new LinkedHashMap<>();
    private final Map<Entity, Entity> copies = new HashMap<>();
    private final GlCommandEncoder encoder = new GlCommandEncoder();
    private Minecraft client;
    private MinecraftServer server;
    private ServerPlayer player;
    private LoadingOverlay overlay;
    private boolean running = true;

    private Console(Path world) {
        this.world = world;
    }

    public static Console get() { return instance; }
    public Minecraft client() { return client; }
    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public Path world() { return world; }
    public void overlay(LoadingOverlay overlay) { this.overlay = overlay; }

    public void verb(String name, Verb verb) { verbs.put(name, verb); }

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world").toAbsolutePath().normalize();
        Files.createDirectories(world);
        instance = new Console(world);
        instance.start();
        try (BufferedReader input = args.length > 1
                ? Files.newBufferedReader(Path.of(args[1]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while (instance.running && (line = input.readLine()) != null) instance.run(line);
        }
        if (instance.running) instance.stop(false);
    }

    private void start() {
        Launcher.entrypoints("main");
        client = new Minecraft();
        SoftwareGl.makeCurrent();
        Launcher.entrypoints("client");
        LoadingOverlay.registerTextures(client.getTextureManager());
        server = new MinecraftServer(world);
        for (CommandRegistrationCallback listener : CommandRegistrationCallback.EVENT.listeners()) {
            // Fabric hands command callbacks a CommandBuildContext for registry lookups; this
            // console passes null in its place.
            listener.register(server.getCommands().getDispatcher(), null, Commands.CommandSelection.INTEGRATED);
        }
        for (ServerLifecycleEvents.ServerStarted listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) listener.onServerStarted(server);
        System.out.println("[server] started, world " + world);
        player = new ServerPlayer(server, server.overworld(), "Dev");
        player.snapTo(0.5, 70, 0.5, 0, 0);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        ServerPlayNetworking.connect(player);
        ClientPlayNetworking.connect(player);
        // In the game the client builds its level from chunk data the server sends; here the
        // client level is made from the server level's own blocks() and reads the server's tick
        // count for its time.
        client.level = new ClientLevel(server.overworld().dimension(), server.overworld().blocks(), server::getTickCount);
        client.player = new LocalPlayer(client.level, "Dev");
        mirror();
        System.out.println("[server] Dev joined the game");
        coreVerbs();
        WorldVerbs.register(this);
        HostScreenVerbs.register(this);
    }

    private void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        System.out.println("> " + trimmed);
        try {
            if (trimmed.startsWith("/")) {
                // A typed command travels behind the payloads the client sent before it, so the
                // server handles those first (at the same game time the next tick would).
                ServerPlayNetworking.deliver(server);
                // In the game a typed command goes from the client to the server as a packet; here
                // it runs directly with the player's command source.
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), trimmed.substring(1));
                return;
            }
            String[] words = trimmed.split("\\s+");
            Verb verb = verbs.get(words[0].toLowerCase(Locale.ROOT));
            if (verb == null) {
                System.out.println("[console] unknown verb " + words[0] + "; verbs: " + String.join(" ", verbs.keySet()));
                return;
            }
            verb.run(Arrays.copyOfRange(words, 1, words.length));
        } catch (Exception exception) {
            System.out.println("[console] " + trimmed + " failed: " + exception);
        }
    }

    // Ticking

    /** One game tick: the server's, then the client's copies of the world, then the client's. */
    public void tick() {
        // In the game the integrated server and the client run their own loops on separate
        // threads; here each console tick runs the server tick to completion before the client's,
        // in one thread.
        server.tickServer();
        // The client ticks its copies, then takes what the server sent this tick.
        for (Entity copy : copies.values()) copy.tick();
        mirror();
        client.tick();
    }

    /** Brings the client's level, local player and entity copies up to date with the server. */
    public void mirror() {
        if (player == null || client.player == null) return;
        ServerLevel level = player.level();
        if (client.level.dimension() != level.dimension()) {
            copies.clear();
            client.level = new ClientLevel(level.dimension(), level.blocks(), server::getTickCount);
            client.player.setLevel(client.level);
        }
        copies.entrySet().removeIf(entry -> {
            boolean gone = entry.getKey().isRemoved() || entry.getKey().level() != level;
            if (gone) entry.getValue().discard();
            return gone;
        });
        for (Entity entity : level.entities()) {
            if (entity instanceof Player || copies.containsKey(entity)) continue;
            // Where the game spawns client entities from add-entity packets and updates them from
            // move and data packets, this copies each non-player server entity directly: created
            // by type with the LOAD reason, placed once, then updated by mirrorFrom on every call.
            Entity copy = entity.getType().create(client.level, EntitySpawnReason.LOAD);
            if (copy == null) continue;
            copy.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copies.put(entity, copy);
            client.level.addFreshEntity(copy);
        }
        for (Map.Entry<Entity, Entity> entry : copies.entrySet()) entry.getValue().mirrorFrom(entry.getKey());
        client.level.entities().removeIf(Entity::isRemoved);
        LocalPlayer local = client.player;
        local.mirrorFrom(player);
        local.setHealth(player.getHealth());
        local.mirrorVehicle(player.getVehicle() == null ? null : copies.get(player.getVehicle()));
    }

    /** The client copy of a server entity, or null. */
    public Entity copyOf(Entity entity) { return copies.get(entity); }

    // Frames

    /** Draws the current frame: HUD and screen, then the loading overlay over them; then presents it. */
    public GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = client.render();
        if (overlay != null) overlay.extractRenderState(graphics, -1, -1, 1.0f);
        // Frames are drawn only when a verb asks for one, not continuously as the game's render
        // loop does.
        encoder.presentTexture(0L, new GpuTextureView(), graphics.guiWidth(), graphics.guiHeight());
        return graphics;
    }

    /** The visible buttons of the open screen with the texts each one draws alone, in drawing order. */
    public Map<Button, List<String>> buttons() {
        Map<Button, List<String>> found = new LinkedHashMap<>();
        Screen screen = client.gui.screen();
        if (screen == null) return found;
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof Button button) || !button.visible) continue;
            GuiGraphicsExtractor scratch = new GuiGraphicsExtractor(screen.width, screen.height);
            button.extractRenderState(scratch, -1, -1, 1.0f);
            List<String> parts = new ArrayList<>();
            for (GuiGraphicsExtractor.Text text : scratch.texts()) parts.add(text.text());
            found.put(button, parts);
        }
        return found;
    }

    /** An entity as the console prints it: a player by name, anything else by its type. */
    static String name(Entity entity) {
        return entity instanceof Player named ? "player " + named.getName().getString() : String.valueOf(entity.getType());
    }

    /** A button's label: the texts it draws, else its message. */
    private static String label(Button button, List<String> drawn) {
        return drawn.isEmpty() ? button.getMessage().getString() : String.join(" ", drawn);
    }

    private void coreVerbs() {
        verb("tick", args -> {
            int count = args.length > 0 ? Integer.parseInt(args[0]) : 1;
            for (int i = 0; i < count && running; i++) tick();
        });
        verb("screen", args -> {
            GuiGraphicsExtractor graphics = frame();
            Screen screen = client.gui.screen();
            System.out.println("[frame] " + graphics.guiWidth() + "x" + graphics.guiHeight() + " screen: "
                    + (screen == null ? "none" : screen.getTitle().getString()));
            for (GuiGraphicsExtractor.Text text : graphics.texts()) {
                System.out.println("  text " + text.x() + "," + text.y() + " " + text.text());
            }
            for (Map.Entry<Button, List<String>> button : buttons().entrySet()) {
                System.out.println("  button [" + label(button.getKey(), button.getValue()) + "]" + (button.getKey().active ? "" : " (inactive)"));
            }
        });
        verb("shot", args -> {
            Path file = Path.of(args[0]);
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(frame().image(), "png", file.toFile());
            System.out.println("[frame] saved " + file);
        });
        verb("key", args -> {
            String letter = args[0].toUpperCase(Locale.ROOT);
            boolean bound = false;
            for (KeyMapping mapping : client.options.keyMappings) {
                if (KeyMapping.keyName(mapping.key()).equals(letter)) {
                    mapping.click();
                    bound = true;
                }
            }
            if (!bound) System.out.println("[key] nothing is bound to " + letter);
        });
        verb("esc", args -> {
            if (client.gui.screen() != null) client.gui.screen().onClose();
        });
        verb("click", args -> {
            String label = String.join(" ", args);
            Map<Button, List<String>> visible = buttons();
            // A label written exactly as drawn wins over one matching only when case is ignored
            // (the mode button "Survival" beside the tab "SURVIVAL").
            for (boolean exact : new boolean[] {true, false}) {
                for (Map.Entry<Button, List<String>> button : visible.entrySet()) {
                    Button widget = button.getKey();
                    String message = widget.getMessage().getString();
                    String whole = label(widget, button.getValue());
                    // A tile drawing a second line (a lab's state) is also found by its first text.
                    String first = button.getValue().isEmpty() ? message : button.getValue().get(0);
                    if (exact ? whole.equals(label) || message.equals(label) || first.equals(label)
                            : whole.equalsIgnoreCase(label) || message.equalsIgnoreCase(label)
                            || first.equalsIgnoreCase(label)) {
                        if (!widget.active) {
                            System.out.println("[click] " + label + " is inactive");
                            return;
                        }
                        System.out.println("[click] " + whole);
                        widget.onPress();
                        return;
                    }
                }
            }
            System.out.println("[click] no visible button " + label);
        });
        verb("size", args -> {
            client.getWindow().setGuiScaledSize(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            Screen screen = client.gui.screen();
            if (screen != null) screen.init(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        });
        verb("hud", args -> client.gui.hud.setHidden(args[0].equalsIgnoreCase("off")));
        verb("score", args -> {
            Objective objective = server.getScoreboard().addObjective(args[0]);
            server.getScoreboard().getOrCreatePlayerScore(player, objective).set(Integer.parseInt(args[1]));
        });
        verb("unscore", args -> {
            Objective objective = server.getScoreboard().getObjective(args[0]);
            if (objective != null) server.getScoreboard().removeObjective(objective);
        });
        verb("tp", args -> {
            ResourceKey<Level> key = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, Identifier.parse(args[0]));
            ServerLevel target = server.getLevel(key);
            if (target == null) {
                System.out.println("[console] no dimension " + args[0]);
                return;
            }
            float yaw = args.length > 4 ? Float.parseFloat(args[4]) : player.getYRot();
            teleport(target, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]), yaw);
        });
        verb("quit", args -> stop(true));
        verb("stop", args -> stop(false));
    }

    /** Moves the player, across levels when the target is another one. */
    public void teleport(ServerLevel target, double x, double y, double z, float yaw) {
        ServerLevel origin = player.level();
        if (player.isPassenger()) player.stopRiding();
        if (origin != target) {
            origin.entities().remove(player);
            player.setLevel(target);
            target.addFreshEntity(player);
        }
        player.snapTo(x, y, z, yaw, 0);
        if (origin != target) {
            for (var listener : net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.listeners()) {
                listener.afterChangeLevel(player, origin, target);
            }
        }
        mirror();
        System.out.println("[server] Dev is in " + target.dimension().identifier() + " at " + player.position());
    }

    /**
     * The player leaves (quit), then the integrated server stops; or the server stops with the player
     * in it. What the levels hold is printed after the first of the two events, so each cleanup shows.
     */
    private void stop(boolean quit) {
        if (quit) {
            disconnect();
            printEntitiesLeft("[server] after Dev left");
            serverStopping();
        } else {
            serverStopping();
            printEntitiesLeft("[server] stopping");
            disconnect();
        }
        for (ServerLifecycleEvents.ServerStopped listener : ServerLifecycleEvents.SERVER_STOPPED.listeners()) listener.onServerStopped(server);
        // What the levels still hold when they would be saved and unloaded.
        printEntitiesLeft("[server] stopped");
        running = false;
    }

    private void serverStopping() {
        for (ServerLifecycleEvents.ServerStopping listener : ServerLifecycleEvents.SERVER_STOPPING.listeners()) listener.onServerStopping(server);
    }

    private void printEntitiesLeft(String when) {
        List<String> left = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels())
            for (Entity entity : level.entities())
                left.add(name(entity) + " " + entity.getId() + " in " + level.dimension().identifier());
        System.out.println(when + "; entities left: " + (left.isEmpty() ? "none" : String.join(", ", left)));
    }

    private void disconnect() {
        if (player == null) return;
        // Fabric's disconnect event receives the player's existing connection handler; here a new
        // handler wrapping the player is made just for the event, and the client side gets a fresh
        // ClientPacketListener likewise.
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(player);
        player.markDisconnected();
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(handler, server);
        server.getPlayerList().getPlayers().remove(player);
        player.level().entities().remove(player);
        ServerPlayNetworking.disconnect(player);
        ClientPlayNetworking.disconnect();
        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(new ClientPacketListener(), client);
        if (client.gui.screen() != null) client.gui.setScreen(null);
        client.player = null;
        client.level = null;
        System.out.println("[server] Dev left the game");
        player = null;
    }
}
