/*
 * Stand-in for the game's host (see README): the example console's verbs for the host's own
 * screens and flows: loading, worldload, progress, openworld.
 */
package net.minecraft.standin;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;

final class HostScreenVerbs {
    private HostScreenVerbs() {}

    static void register(Console console) {
        // loading <progress> shows the resource-loading overlay; "loading fade" starts its fade-out,
        // "loading off" removes it.
        console.verb("loading", args -> {
            if (args[0].equals("off")) {
                console.overlay(null);
                current = null;
                return;
            }
            if (args[0].equals("fade")) {
                if (current != null) current.startFadeOut();
                return;
            }
            if (current == null) current = new LoadingOverlay();
            current.setProgress(Float.parseFloat(args[0]));
            console.overlay(current);
        });
        console.verb("worldload", args -> {
            LevelLoadingScreen screen = new LevelLoadingScreen(new LevelLoadTracker(args[0].equals("none") ? -1 : Float.parseFloat(args[0])));
            console.client().gui.setScreen(screen);
            screen.settle();
        });
        console.verb("progress", args -> {
            ProgressScreen screen = new ProgressScreen();
            screen.progressStartNoAbort(Component.literal("Saving world"));
            screen.progressStage(Component.literal(String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length))));
            screen.progressStagePercentage(Integer.parseInt(args[0]));
            console.client().gui.setScreen(screen);
        });
        console.verb("openworld", args -> {
            Path folder = Path.of(args[0]).toAbsolutePath().normalize();
            new WorldOpenFlows(console.client(), new LevelStorageSource(folder.getParent()))
                    .openWorld(folder.getFileName().toString(), () -> System.out.println("[world] opening cancelled"));
            // The backup runs on the IO worker; its follow-up is queued for the client thread.
            EditWorldScreen.awaitBackups();
            console.client().runTasks();
        });
    }

    private static LoadingOverlay current;
}
