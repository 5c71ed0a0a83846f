/*
 * Boots the whole program on a temporary world, runs a pressure-gear claim, twenty ticks and stop,
 * then checks that the log names six main and client entrypoints and that the claim is refused.
 */
package studio.fendavel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void startsWithEveryMixinAndEntrypointThenStops(@TempDir Path world) throws Exception {
        String out = ConsoleRun.run(world, "/astro_pressure claim", "tick 20", "stop");
        for (String entrypoint : new String[] {"main: studio.fendavel.AstroObservatory", "main: studio.fendavel.guidance.MissionGuidanceMod",
                "main: studio.fendavel.rover.RoverMod", "client: studio.fendavel.AstroClient",
                "client: studio.fendavel.guidance.MissionGuidanceClient", "client: studio.fendavel.rover.RoverClient"}) {
            // Passing out as the message prints the whole log when an entrypoint line is missing.
            assertTrue(out.contains("[loader] entrypoint " + entrypoint), out);
        }
        assertTrue(out.contains("[chat] Equipment unavailable or journey active. No items changed."), out);
    }
}
