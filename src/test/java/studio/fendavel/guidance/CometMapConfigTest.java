/*
 * Tests the map-contract reader through a real world folder. Each case writes JSON as
 * comet_integration.json, builds a server on that folder, loads the config, and then queries
 * validity, contract id, targets, rover stations and the road block. One test lists malformed
 * contracts that must all collapse to the same fallback state. The other covers the legacy state
 * with no file and one accepted contract, checking merged targets, pad ordering and
 * nearest-station ties.
 */
package studio.fendavel.guidance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

/** CometMapConfig read through a world folder's comet_integration.json. */
class CometMapConfigTest {
    /**
     * Fresh folder per test method; load overwrites the same file, so each call inside a loop
     * replaces the previous contract.
     */
    @TempDir Path world;

    /**
     * The file is written before the server is created and loaded, so the returned server reflects
     * exactly this text.
     */
    private MinecraftServer load(String json) throws Exception {
        Files.writeString(world.resolve("comet_integration.json"), json);
        MinecraftServer server = new MinecraftServer(world);
        CometMapConfig.load(server);
        return server;
    }

    /**
     * targets is the inner object body, and rest is appended after it, so a non-empty rest must
     * start with a comma; contract("", "") gives a schema-1, map-7 contract with an empty targets
     * object.
     */
    private static String contract(String targets, String rest) {
        return "{\"schema_version\": 1, \"contract_id\": \"map-7\", \"targets\": {" + targets + "}" + rest + "}";
    }

    /**
     * No surrounding comma is added, so callers join entries themselves; position is raw JSON text
     * so that malformed arrays can be passed.
     */
    private static String target(String key, String dimension, String position, String name) {
        return "\"" + key + "\": {\"dimension\": \"" + dimension + "\", \"position\": " + position + ", \"name\": \"" + name + "\"}";
    }

    /**
     * Includes its own leading comma; stations(-1, 8) yields S-1 at x=-1 through S6 at x=6, all at
     * y 70, z 5.
     */
    private static String stations(int first, int count) {
        return ", \"stations\": [" + IntStream.range(first, first + count)
                .mapToObj(i -> "{\"name\": \"S" + i + "\", \"position\": [" + i + ", 70, 5]}").collect(Collectors.joining(", ")) + "]";
    }

    /**
     * Same block as S0 in stations(-1, 8), which the accepted test uses to show a repeat.
     */
    private static final String PAD = target("rover_pad", "astro:mars", "[0, 70, 5]", "PAD");

    @Test
    void everyBadValueRejectsTheWholeContract() throws Exception {
        // In order: schema version as a string, version 2, blank id, misspelled target key,
        // console on Mars, four-number position, y 320, fractional x, z 30000000, blank name,
        // 49-character name, escaped tab in name, 161-character hint, uppercase namespace in the
        // road block, nine stations whose last repeats S1's position, the pad plus eight stations,
        // a station carrying a dimension, and a valid contract padded past 32 KiB.
        List<String> bad = List.of(
                contract("", "").replace("\"schema_version\": 1", "\"schema_version\": \"1\""),
                contract("", "").replace("\"schema_version\": 1", "\"schema_version\": 2"),
                contract("", "").replace("map-7", " "),
                contract(target("earth_consol", "minecraft:overworld", "[1, 70, 1]", "X"), ""),
                contract(target("earth_console", "astro:mars", "[1, 70, 1]", "X"), ""),
                contract(target("sand", "astro:mars", "[1, 70, 1, 1]", "X"), ""),
                contract(target("sand", "astro:mars", "[1, 320, 1]", "X"), ""),
                contract(target("sand", "astro:mars", "[1.5, 70, 1]", "X"), ""),
                contract(target("sand", "astro:mars", "[1, 70, 30000000]", "X"), ""),
                contract(target("sand", "astro:mars", "[1, 70, 1]", " "), ""),
                contract(target("sand", "astro:mars", "[1, 70, 1]", "X".repeat(49)), ""),
                contract(target("sand", "astro:mars", "[1, 70, 1]", "A\\tB"), ""),
                contract(target("sand", "astro:mars", "[1, 70, 1]", "X").replace("}", ", \"hint\": \"" + "h".repeat(161) + "\"}"), ""),
                contract("", ", \"rover_road_block\": \"Minecraft:stone\""),
                contract("", stations(1, 9).replace("[9, 70, 5]", "[1, 70, 5]")),
                contract(PAD, stations(1, 8)),
                contract("", ", \"stations\": [{\"name\": \"S\", \"dimension\": \"minecraft:overworld\", \"position\": [1, 70, 1]}]"),
                contract("", "") + " ".repeat(32 * 1024));
        // One bad value discards the good parts too, so every case must show the full fallback;
        // json as the message names the failing case.
        for (String json : bad) {
            MinecraftServer server = load(json);
            assertFalse(CometMapConfig.valid(server), json);
            assertEquals("invalid-contract", CometMapConfig.contractId(server), json);
            assertNull(CometMapConfig.target(server, "earth_pad"), json);
            assertTrue(CometMapConfig.roverStations(server).isEmpty(), json);
            assertEquals("minecraft:gray_concrete", CometMapConfig.roverRoadBlockId(server), json);
        }
    }

    @Test
    void acceptedContractMergesTargetsAndKeepsThePadFirst() throws Exception {
        // No file has been written in this method's folder yet, so this shows the no-contract
        // state.
        MinecraftServer none = new MinecraftServer(world);
        assertTrue(CometMapConfig.valid(none));
        assertEquals("legacy-1.0.1-no-rover-station", CometMapConfig.contractId(none));
        assertNull(CometMapConfig.roverPad(none));

        // 1.0 and 12.0 are whole numbers; eight stations where one repeats the pad stay within eight.
        MinecraftServer server = load(contract(PAD + ", " + target("sand", "astro:mars", "[12.0, 70, -3]", "SAND PIT"),
                ", \"rover_road_block\": \"astro:mars_road\"" + stations(-1, 8)).replace("\"schema_version\": 1", "\"schema_version\": 1.0"));
        assertTrue(CometMapConfig.valid(server));
        assertEquals("map-7", CometMapConfig.contractId(server));
        assertEquals(new BlockPos(12, 70, -3), CometMapConfig.target(server, "sand").pos());
        // earth_pad is not in this contract yet still resolves at (0,70,6), so unlisted targets
        // keep a position of their own.
        assertEquals(new BlockPos(0, 70, 6), CometMapConfig.target(server, "earth_pad").pos());
        assertEquals("astro:mars_road", CometMapConfig.roverRoadBlockId(server));
        List<CometMapConfig.Target> list = CometMapConfig.roverStations(server);
        // Eight, not nine: the pad and S0 share (0,70,5) and count once, with the pad's entry
        // first.
        assertEquals(8, list.size());
        assertEquals("PAD", list.get(0).name());
        assertEquals(new BlockPos(0, 70, 5), CometMapConfig.roverPad(server));
        // Halfway between the pad and S1 (at 1,70,5): the tie goes to the pad.
        assertEquals("PAD", CometMapConfig.nearestRoverStation(server, new Vec3(1.0, 70, 5.5)).name());
        // From (9,70,5.5), S6 at (6,70,5) is the closest, since no station lies beyond x=6.
        assertEquals("S6", CometMapConfig.nearestRoverStation(server, new Vec3(9, 70, 5.5)).name());
    }
}
