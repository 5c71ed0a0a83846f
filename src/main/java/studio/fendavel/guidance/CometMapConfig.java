/*
 * Resolves per-server map coordinates, named guidance targets, the rover road block and rover
 * stations from an optional comet_integration.json in the world root, and falls back to built-in
 * defaults when that file is absent. Results are cached per server: load forces a re-read, clear
 * drops the entry, and every accessor goes through config, which reads lazily on first use. A file
 * that exists but fails any check yields an invalid config with no targets or stations, so lookups
 * return null or empty instead of mixing defaults with partial contract data.
 */
package studio.fendavel.guidance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

public final class CometMapConfig {
    private CometMapConfig() {}

    /**
     * Named map location in a given dimension; hint is empty when none was supplied, which the
     * three-argument constructor guarantees for the defaults.
     */
    public record Target(String name, String dimension, BlockPos pos, String hint) {
        public Target(String name, String dimension, BlockPos pos) { this(name, dimension, pos, ""); }
    }

    /**
     * Parsed contract; valid is false only for the fallback built after a read or parse failure,
     * and stations lists rover_pad first whenever it is set.
     */
    private record Config(boolean valid, String id, Map<String, Target> targets, String road, List<Target> stations) {}

    /**
     * Keyed weakly, so an entry does not by itself keep a stopped server reachable.
     */
    private static final Map<MinecraftServer, Config> CACHE = new WeakHashMap<>();
    private static final String MARS = "astro:mars", EARTH = "minecraft:overworld";
    /**
     * Every target key a contract may supply; any other key rejects the whole file. sand, ice,
     * workshop and rover_pad have no built-in defaults, so they exist only when a contract
     * provides them.
     */
    private static final Set<String> KEYS = Set.of("earth_console", "earth_pad", "mars_pad", "habitat",
            "sand", "ice", "workshop", "rover_pad", "earth_motion", "earth_motion_finish", "earth_density_sample",
            "earth_energy", "earth_gravity_sample", "earth_light", "earth_light_roof", "earth_circuit",
            "earth_circuit_source", "earth_water", "earth_water_destination", "regolith_furnace", "regolith_frame",
            "ice_cup", "ice_cauldron", "cell_plug", "survey_datum", "survey_lower", "survey_upper");

    /**
     * Replaces any cached entry with a fresh read, so edits to the file take effect.
     */
    public static void load(MinecraftServer server) { CACHE.put(server, read(server)); }

    /**
     * The next accessor call after this rereads the file through config.
     */
    public static void clear(MinecraftServer server) { CACHE.remove(server); }

    public static boolean valid(MinecraftServer server) { return config(server).valid(); }

    public static String contractId(MinecraftServer server) { return config(server).id(); }

    public static Target target(MinecraftServer server, String key) { return config(server).targets().get(key); }

    public static List<Target> roverStations(MinecraftServer server) {
        return config(server).stations();
    }

    /**
     * Linear scan by squared distance to the centre of each station's block in x and z, with y
     * used as is. For example, a position at (10.5, 70, 0.5) is 100 from a station at (0, 70, 0)
     * and 1 from one at (9, 70, 0). Ties keep the earlier station, so rover_pad wins a tie.
     * Returns null when there are no stations, including in the default and invalid configs.
     */
    public static Target nearestRoverStation(MinecraftServer server, Vec3 position) {
        Target best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Target station : roverStations(server)) {
            BlockPos pos = station.pos();
            double distance = position.distanceToSqr(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = station;
            }
        }
        return best;
    }

    public static String roverRoadBlockId(MinecraftServer server) { return config(server).road(); }

    /**
     * Null both for an invalid contract and when no rover_pad target was supplied, which is always
     * the case with the built-in defaults.
     */
    public static BlockPos roverPad(MinecraftServer server) {
        Config config = config(server);
        if (!config.valid()) return null;
        Target t = config.targets().get("rover_pad");
        return t == null ? null : t.pos();
    }

    private static Config config(MinecraftServer server) {
        return CACHE.computeIfAbsent(server, CometMapConfig::read);
    }

    /**
     * Built-in coordinates used when no contract file exists, and also the base that a contract's
     * targets override key by key. They contain no rover_pad and no stations, so rover features
     * stay unavailable until a contract adds them.
     */
    private static Config defaults() {
        Map<String, Target> t = new HashMap<>();
        t.put("earth_console", new Target("EARTH CONSOLE", EARTH, new BlockPos(-26, 70, -22)));
        t.put("earth_pad", new Target("EARTH ROCKET PAD", EARTH, new BlockPos(0, 70, 6)));
        t.put("mars_pad", new Target("MARS ROCKET PAD", MARS, new BlockPos(0, 70, 6)));
        t.put("habitat", new Target("HABITAT BLUEPRINT", MARS, new BlockPos(10, 70, 0)));
        putDefault(t, "earth_motion", "MOTION START", EARTH, 52, 70, -48);
        putDefault(t, "earth_motion_finish", "MOTION FINISH", EARTH, 76, 70, -48);
        putDefault(t, "earth_density_sample", "COPPER SAMPLE", EARTH, 116, 70, -48);
        putDefault(t, "earth_energy", "ENERGY CONSOLE", EARTH, 64, 70, -92);
        putDefault(t, "earth_gravity_sample", "IRON PEDESTAL", EARTH, 116, 70, -96);
        putDefault(t, "earth_light", "LIGHT CONSOLE", EARTH, -78, 70, 91);
        putDefault(t, "earth_light_roof", "GLASS ROOF", EARTH, -78, 74, 103);
        putDefault(t, "earth_circuit", "SIGNAL CONSOLE", EARTH, -42, 70, 91);
        putDefault(t, "earth_circuit_source", "REDSTONE SOURCE SLOT", EARTH, -51, 70, 102);
        putDefault(t, "earth_water", "WATER CONSOLE", EARTH, -12, 70, 91);
        putDefault(t, "earth_water_destination", "DESTINATION CAULDRON", EARTH, -10, 70, 102);
        putDefault(t, "regolith_furnace", "REGOLITH FURNACE", MARS, -35, 70, -60);
        putDefault(t, "regolith_frame", "FOUR GLASS FRAME CELLS", MARS, -31, 71, -62);
        putDefault(t, "ice_cup", "ORDINARY ICE CUP", MARS, 35, 69, -60);
        putDefault(t, "ice_cauldron", "ICE LAB CAULDRON", MARS, 42, 70, -60);
        putDefault(t, "cell_plug", "ISOLATED TEST GLASS PLUG", MARS, 39, 71, -96);
        putDefault(t, "survey_datum", "LIME DATUM", MARS, 22, 70, -76);
        putDefault(t, "survey_lower", "YELLOW LOWER STATION", MARS, 28, 70, -137);
        putDefault(t, "survey_upper", "CYAN UPPER STATION", MARS, 38, 77, -137);
        return new Config(true, "legacy-1.0.1-no-rover-station", Map.copyOf(t),
                "minecraft:gray_concrete", List.of());
    }

    private static void putDefault(Map<String, Target> targets, String key, String name,
            String dimension, int x, int y, int z) {
        targets.put(key, new Target(name, dimension, new BlockPos(x, y, z)));
    }

    /**
     * A missing file is not an error and yields the valid defaults; an existing file must be at
     * most 32 KiB (32768 bytes) and must pass parse.
     */
    private static Config read(MinecraftServer server) {
        Config defaults = defaults();
        Path path = server.getWorldPath(LevelResource.ROOT).resolve("comet_integration.json");
        if (!Files.exists(path)) return defaults;
        try {
            if (Files.size(path) > 32 * 1024) throw new IllegalArgumentException("Contract exceeds 32 KiB");
            return parse(Files.readString(path, StandardCharsets.UTF_8));
        } catch (Exception exception) {
            LoggerFactory.getLogger("comet-guidance").error(
                    "Invalid COMET map contract; coordinate guidance and rover station disabled: {}", path, exception);
            // Keeps the default road block so roverRoadBlockId never returns null, even when the
            // contract is rejected.
            return new Config(false, "invalid-contract", Map.of(), defaults.road(), List.of());
        }
    }

    /**
     * Validation is all-or-nothing: the first bad value throws, and read discards everything
     * parsed so far.
     */
    private static Config parse(String text) {
        Config base = defaults();
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        // Accepts only a JSON number equal to 1, so 1 and 1.0 pass while "1" or 2 are rejected.
        if (!root.get("schema_version").isJsonPrimitive()
                || !root.get("schema_version").getAsJsonPrimitive().isNumber()
                || root.get("schema_version").getAsDouble() != 1.0D) {
            throw new IllegalArgumentException("Unsupported schema_version");
        }
        String id = root.get("contract_id").getAsString();
        if (id.isBlank() || id.length() > 128) throw new IllegalArgumentException("Invalid contract_id");

        // Starts from the defaults, so a contract only needs to list the targets it moves.
        Map<String, Target> targets = new HashMap<>(base.targets());
        JsonObject supplied = root.getAsJsonObject("targets");
        for (String key : supplied.keySet()) {
            if (!KEYS.contains(key)) throw new IllegalArgumentException("Unknown target " + key);
            JsonObject object = supplied.getAsJsonObject(key);
            String dimension = object.get("dimension").getAsString();
            // Dimension follows the key prefix: earth_console must be in the overworld, while
            // mars_pad, habitat, sand or rover_pad must be on Mars.
            String expected = key.startsWith("earth_") ? EARTH : MARS;
            if (!expected.equals(dimension)) throw new IllegalArgumentException("Wrong dimension for " + key);
            JsonArray position = object.getAsJsonArray("position");
            if (position.size() != 3) throw new IllegalArgumentException("Expected [x,y,z] for " + key);
            // Horizontal bounds and the height range -64 to 319 are enforced per axis by
            // coordinate.
            int x = coordinate(position.get(0).getAsDouble(), -29_999_984, 29_999_984);
            int y = coordinate(position.get(1).getAsDouble(), -64, 319);
            int z = coordinate(position.get(2).getAsDouble(), -29_999_984, 29_999_984);
            String name = object.get("name").getAsString();
            if (name.isBlank() || name.length() > 48 || name.chars().anyMatch(Character::isISOControl)) {
                throw new IllegalArgumentException("Invalid target name");
            }
            // hint is optional and may be empty, unlike name.
            String hint = object.has("hint") ? object.get("hint").getAsString() : "";
            if (hint.length() > 160 || hint.chars().anyMatch(Character::isISOControl)) {
                throw new IllegalArgumentException("Invalid target hint");
            }
            targets.put(key, new Target(name, dimension, new BlockPos(x, y, z), hint));
        }

        // The identifier must look like namespace:path in lower case, for example
        // minecraft:gray_concrete; uppercase letters or a missing colon reject the file.
        String road = root.has("rover_road_block") ? root.get("rover_road_block").getAsString() : base.road();
        if (!road.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+")) throw new IllegalArgumentException("Invalid road block identifier");
        List<Target> stations = new ArrayList<>();
        // The rover pad goes in as the first station, so nearestRoverStation prefers it on ties.
        Target pad = targets.get("rover_pad");
        if (pad != null) stations.add(pad);
        if (root.has("stations")) {
            JsonArray array = root.getAsJsonArray("stations");
            // This caps the raw array at 8 entries before duplicates are dropped; the check after
            // the loop caps the distinct total, including the pad.
            if (array.size() > 8) throw new IllegalArgumentException("At most 8 rover stations");
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                String name = object.get("name").getAsString();
                if (name.isBlank() || name.length() > 48 || name.chars().anyMatch(Character::isISOControl)) {
                    throw new IllegalArgumentException("Invalid station name");
                }
                if (object.has("dimension") && !MARS.equals(object.get("dimension").getAsString())) {
                    throw new IllegalArgumentException("Rover stations must be on Mars");
                }
                JsonArray position = object.getAsJsonArray("position");
                if (position.size() != 3) throw new IllegalArgumentException("Station position must be [x,y,z]");
                BlockPos pos = new BlockPos(
                        coordinate(position.get(0).getAsDouble(), -29_999_984, 29_999_984),
                        coordinate(position.get(1).getAsDouble(), -64, 319),
                        coordinate(position.get(2).getAsDouble(), -29_999_984, 29_999_984));
                // A station on the same block as the pad or an earlier station is silently
                // skipped, keeping the first name given for that block.
                if (stations.stream().noneMatch(existing -> existing.pos().equals(pos))) {
                    stations.add(new Target(name, MARS, pos));
                }
            }
            // For example, a pad plus 8 distinct stations gives 9 and is rejected, while a pad
            // plus 8 stations of which one repeats the pad gives 8 and is kept.
            if (stations.size() > 8) {
                throw new IllegalArgumentException("At most 8 distinct rover stations including base");
            }
        }
        return new Config(true, id, Map.copyOf(targets), road, List.copyOf(stations));
    }

    /**
     * Accepts only finite whole numbers within [min, max]. 12.0 becomes 12, while 12.5, NaN or 320
     * for y throw, so the int cast never truncates.
     */
    private static int coordinate(double value, int min, int max) {
        if (!Double.isFinite(value) || value != Math.rint(value) || value < min || value > max) {
            throw new IllegalArgumentException("Invalid block coordinate");
        }
        return (int) value;
    }
}
