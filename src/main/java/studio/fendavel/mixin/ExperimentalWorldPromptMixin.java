/*
 * Intercepts the backup prompt shown while opening a world. For worlds holding the marker file in
 * their root folder, it makes the backup directly and continues loading without showing the
 * screen.
 */
package studio.fendavel.mixin;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Minecraft's experimental-settings prompt for worlds that carry the
 * COMET DOCK marker file. The backup is still made before the world loads.
 */
@Mixin(WorldOpenFlows.class)
public abstract class ExperimentalWorldPromptMixin {
    /**
     * File name looked up in the world's root directory.
     */
    @Unique private static final String astro$MARKER = "comet_dock.world";
    @Unique private static final Logger astro$LOG = LoggerFactory.getLogger("COMET DOCK");

    @Inject(
        method = "askForBackup(Lnet/minecraft/world/level/storage/LevelStorageSource$LevelStorageAccess;ZLjava/lang/Runnable;Ljava/lang/Runnable;)V",
        at = @At("HEAD"), cancellable = true
    )
    private void astro$backupAndLoadCometDock(
        LevelStorageSource.LevelStorageAccess access, boolean backupRequired,
        Runnable runAfterBackup, Runnable runnable, CallbackInfo callback
    ) {
        // When the caller passes backupRequired as true, the vanilla prompt runs as usual, so only
        // the false case is intercepted.
        if (backupRequired) return;

        Path root = access.getLevelPath(LevelResource.ROOT);
        // Because of NOFOLLOW_LINKS, a symbolic link with the marker's name does not count. A
        // missing marker, or a directory in its place, also leaves the vanilla flow in place.
        if (!Files.isRegularFile(root.resolve(astro$MARKER), LinkOption.NOFOLLOW_LINKS)) return;

        astro$LOG.info("COMET DOCK world {}: experimental-settings screen skipped, Minecraft backup kept", access.getLevelId());
        Minecraft minecraft = Minecraft.getInstance();
        // Passing true forces the backup. Once it completes, runAfterBackup runs on the client
        // thread because Minecraft is the executor, while the second runnable is never called
        // here.
        EditWorldScreen.conditionallyMakeBackupAndShowToast(true, access)
            .thenAcceptAsync(ignored -> runAfterBackup.run(), minecraft);
        // Cancelling stops vanilla from also showing its prompt.
        callback.cancel();
    }
}
