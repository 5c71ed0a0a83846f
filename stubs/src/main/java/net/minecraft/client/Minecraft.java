/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

/** The client: screen and HUD, key mappings, font, window, the local player and level. */
public class Minecraft implements Executor {
    private static Minecraft instance;

    public final Gui gui;
    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager(new ResourceManager());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
        gui = new Gui(this);
    }

    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }

    /** In singleplayer a pause screen pauses the client's own ticking of the world. */
    public boolean isPaused() { return gui.screen() != null && gui.screen().isPauseScreen(); }

    /** Runs the task on the client thread, at the next tick. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    /** One client tick: received payloads, queued tasks, the screen, then the end-of-tick event. */
    public void tick() {
        ClientPlayNetworking.deliver(this);
        runTasks();
        if (gui.screen() != null) gui.screen().tick();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
    }

    /** Draws a frame: the HUD elements (unless the HUD is hidden), then the screen over them. */
    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (player != null && !gui.hud.isHidden()) {
            for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, DeltaTracker.ONE);
        }
        if (gui.screen() != null) gui.screen().extractRenderState(graphics, -1, -1, 1.0f);
        return graphics;
    }
}
