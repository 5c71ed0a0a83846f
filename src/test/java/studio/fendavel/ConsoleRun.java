package studio.fendavel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example console as a child process (the mod keeps static state and Mixin's transformer
 * is made once per JVM), feeding it the given lines, and returns everything it printed.
 */
public final class ConsoleRun {
    private ConsoleRun() {
    }

    /** Writes a file into the world folder, creating its parents. */
    public static void write(Path world, String relative, String content) throws IOException {
        Path file = world.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    public static String run(Path world, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.standin.Launcher", world.toString())
                .redirectErrorStream(true).start();
        try (OutputStream input = process.getOutputStream()) {
            input.write((String.join("\n", List.of(lines)) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return new String(output, StandardCharsets.UTF_8);
    }
}
