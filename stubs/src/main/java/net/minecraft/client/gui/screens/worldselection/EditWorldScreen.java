/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public final class EditWorldScreen {
    /** The game's IO worker: backups run here, one after another, off the client thread. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private EditWorldScreen() {}

    /** Waits until every backup asked for so far has finished (the console's openworld waits here). */
    public static void awaitBackups() throws InterruptedException, ExecutionException {
        IO.submit(() -> {}).get();
    }

    /** When asked to, zips the world folder into the saves' backups folder; completes with whether it did. */
    public static CompletableFuture<Boolean> conditionallyMakeBackupAndShowToast(boolean backup, LevelStorageSource.LevelStorageAccess access) {
        if (!backup) return CompletableFuture.completedFuture(false);
        return CompletableFuture.supplyAsync(() -> {
            Path root = access.getLevelPath(LevelResource.ROOT);
            Path backups = access.parent().getBaseDir().resolve("backups");
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss-SSS"));
            Path zip = backups.resolve(stamp + "_" + access.getLevelId() + ".zip");
            try (Stream<Path> walk = Files.walk(root)) {
                Files.createDirectories(backups);
                List<Path> files = walk.filter(Files::isRegularFile).toList();
                try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
                    for (Path file : files) {
                        zipOut.putNextEntry(new ZipEntry(access.getLevelId() + "/" + root.relativize(file).toString().replace('\\', '/')));
                        Files.copy(file, zipOut);
                        zipOut.closeEntry();
                    }
                }
                System.out.println("[toast] Backup made: " + zip.getFileName());
                return true;
            } catch (IOException exception) {
                System.out.println("[toast] Backup failed: " + exception.getMessage());
                return false;
            }
        }, IO);
    }
}
