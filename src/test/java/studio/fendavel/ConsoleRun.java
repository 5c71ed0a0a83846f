package studio.fendavel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example console as a child process (the mod keeps static state and Mixin's transformer
 * is made once per JVM), feeding it the given lines (the last stops it), and returns everything it
 * printed once it has checked that the server stopped and no line failed.
 */
public final class ConsoleRun {
    /** A line "# wait <ms>" lets that much wall time pass once the console has echoed every earlier line. */
    public static final String WAIT = "# wait ";

    private ConsoleRun() {
    }

    /** Writes a file into the world folder, creating its parents. */
    public static void write(Path world, String relative, String content) throws IOException {
        Path file = world.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    public static String run(Path world, String... lines) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.standin.Launcher", world.toString())
                .redirectErrorStream(true);
        // The console's GL context comes from Mesa's EGL with no surface.
        builder.environment().put("EGL_PLATFORM", "surfaceless");
        Process process = builder.start();
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), UTF_8)) {
            int unechoed = 0;
            for (String line : lines) {
                if (!line.startsWith(WAIT)) {
                    input.write(line + "\n");
                    if (!line.isBlank() && !line.startsWith("#")) unechoed++;
                    continue;
                }
                input.flush();
                for (String out; unechoed > 0 && (out = reader.readLine()) != null; ) {
                    text.append(out).append('\n');
                    if (out.startsWith("> ")) unechoed--;
                }
                Thread.sleep(Long.parseLong(line.substring(WAIT.length())));
            }
        }
        reader.lines().forEach(line -> text.append(line).append('\n'));
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        String out = text.toString();
        // Neither a crash nor a console line that failed (the mod's own logged errors may name an exception).
        assertTrue(out.contains("[server] stopped;") && !out.contains("Exception in thread") && !out.contains(" failed: "), out);
        return out;
    }

    public static void has(String text, String... expected) {
        for (String line : expected) assertTrue(text.contains(line), line + "\n---\n" + text);
    }

    /** Walks a transcript: each next(command) is what the console printed for that command's next occurrence. */
    public static final class Replies {
        private final String out;
        private int at;

        public Replies(String out) { this.out = out; }

        public String next(String command) {
            int found = out.indexOf("> " + command + "\n", at);
            assertTrue(found >= 0, "no further '" + command + "' in:\n" + out);
            int start = found + command.length() + 3;
            int end = out.indexOf("\n> ", start - 1);
            at = start;
            return out.substring(start, end < 0 ? out.length() : end + 1);
        }
    }
}
