package studio.fendavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pressure equipment and ports (J9-J14), run from the example console. */
class PressureTest {
    private static final String[] READY = {"score am_seen 1", "score astro_seen 1", "score astro_flight 0", "score am_kit 0",
            "score am_sh 0", "score am_ss 0"};

    private static String run(Path world, String... lines) throws Exception {
        List<String> all = new ArrayList<>(List.of(READY));
        all.addAll(List.of(lines));
        all.add("stop");
        String out = ConsoleRun.run(world, all.toArray(String[]::new));
        assertTrue(out.contains("[server] stopped") && !out.contains("Exception"), out);
        return out;
    }

    private static void has(String out, String... expected) {
        for (String line : expected) assertTrue(out.contains(line), line + "\n---\n" + out);
    }

    /** J9 claim, J10 colour choice, J11 equip, J14 the equipment state on the Equipment screen. */
    @Test
    void claimChooseEquipAndTheSnapshot(@TempDir Path world) throws Exception {
        String out = run(world,
                "/astro_pressure equip_helmet", "/astro_pressure suit_orange", "/astro_pressure equip_suit",
                "give 1 stone", "give 7 iron_chestplate",
                "/astro_pressure claim", "/astro_pressure claim", "/astro_pressure helmet_teal", "inv",
                "give head iron_helmet", "/astro_pressure equip_helmet", "inv", "give head air", "/astro_pressure equip_helmet",
                "key J", "tick 2", "click SURVIVAL", "click OPEN EQUIPMENT", "screen", "click SUIT", "screen",
                "/astro_pressure equip_suit", "tick 20", "screen", "click KIT / SAFETY", "screen", "inv");
        // J11 refusals before the kit exists: no colour chosen, then no piece owned.
        has(out, "[chat] Choose a color first. Choosing does not equip it.",
                "[chat] A genuine pressure piece is missing from your inventory. Nothing was changed.");
        // J9: four WHITE pieces into the first four empty slots (1 holds stone), once only.
        has(out, "[chat] Pressure kit claimed once: four WHITE pieces in inventory.",
                "[inv] 0: 1 minecraft:iron_helmet name=\"WHITE Pressure helmet\" data={am_gear:1b,am_slot:\"helmet\",am_style:1,astro_suit:1b} equippable=head astro:pressure_white",
                "[inv] 2: 1 minecraft:iron_chestplate name=\"WHITE Pressure chest\"",
                "[inv] 3: 1 minecraft:iron_leggings name=\"WHITE Pressure legs\"",
                "[inv] 4: 1 minecraft:iron_boots name=\"WHITE Pressure boots\" data={am_gear:1b,am_slot:\"boots\",am_style:1} equippable=feet",
                "[chat] Pressure kit already claimed. Recover and reuse your owned pieces.");
        // J10: the choice is stored only; the pieces stay WHITE until EQUIP.
        has(out, "[chat] TEAL helmet selected only.", "[chat] ORANGE suit selected only.");
        assertFalse(out.substring(0, out.indexOf("> give head iron_helmet")).contains("TEAL Pressure"), out);
        // J11: a foreign helmet blocks and stays; then the owned pieces move restyled.
        has(out, "[chat] Occupied armor slot. Remove your other armor manually; nothing was changed.",
                "[inv] head: 1 minecraft:iron_helmet\n",
                "[chat] Helmet equipped in TEAL.", "[chat] Three-piece suit equipped in ORANGE.",
                "[inv] head: 1 minecraft:iron_helmet name=\"TEAL Pressure helmet\" data={am_gear:1b,am_slot:\"helmet\",am_style:4,astro_suit:1b} equippable=head astro:pressure_teal",
                "[inv] chest: 1 minecraft:iron_chestplate name=\"ORANGE Pressure chest\" data={am_gear:1b,am_slot:\"chest\",am_style:2} equippable=chest astro:pressure_orange",
                "[inv] legs: 1 minecraft:iron_leggings name=\"ORANGE Pressure legs\"",
                "[inv] feet: 1 minecraft:iron_boots name=\"ORANGE Pressure boots\"");
        String last = out.substring(out.lastIndexOf("> inv"));
        assertFalse(last.contains("[inv] 0:") || last.contains("[inv] 2:"), last);
        // J14: worn_*, owned_* (the untagged chestplate in slot 7 is not counted), worn_full, am_*.
        has(out, "MARS GEAR: INCOMPLETE", "Selected helmet: TEAL", "Worn: TEAL / Owned: 1",
                "Selected: ORANGE / Owned C/L/B: 1/1/1", "Worn C/L/B: NONE/NONE/NONE",
                "MARS GEAR: FULL SET WORN", "Worn C/L/B: ORANGE/ORANGE/ORANGE", "PRESSURE KIT ALREADY CLAIMED");
    }

    /** J12 release at the built-in port and the bundled one; J13 the inside-button guard. */
    @Test
    void releaseAtPortsAndTheInsideButtonGuard(@TempDir Path world) throws Exception {
        String out = run(world,
                "/astro_pressure claim", "/astro_pressure helmet_white", "/astro_pressure suit_slate",
                "tp astro:mars 0.5 70 -2.5",
                "setblock 0 70 -4 iron_door[half=lower]", "setblock 0 71 -4 iron_door[half=upper]", "setblock 1 71 -3 stone_button",
                "setblock 10 70 -4 iron_door[half=lower]", "setblock 10 71 -4 iron_door[half=upper]", "setblock 11 71 -3 stone_button",
                "use 1 71 -3", "use 11 71 -3", "/astro_pressure release",
                "/astro_pressure equip_helmet", "/astro_pressure equip_suit",
                "/astro_pressure release", "tp astro:mars 10.5 70 -2.5", "/astro_pressure release",
                "tick 25", "use 11 71 -3",
                "tp astro:mars 5.5 70 -2.5", "/astro_pressure release",
                "tp minecraft:overworld 0.5 70 -2.5", "/astro_pressure release",
                "tp astro:mars 0.5 70 -2.5", "setblock 0 71 -4 air", "/astro_pressure release");
        // J13 without full gear: refused, both buttons stay unpressed; release refused too.
        has(out, "[chat] Inside release refused: full genuine helmet and suit required.",
                "[use] 1 71 -3 minecraft:stone_button[powered=false]: FAIL",
                "[use] 11 71 -3 minecraft:stone_button[powered=false]: FAIL",
                "[chat] Outdoor release refused: wear all four genuine pressure pieces.");
        // J12 with full gear: each port's inside button is pressed.
        has(out, "[world] minecraft:stone_button at 1 71 -3 pressed by Dev\n[chat] Full gear checked.",
                "[world] minecraft:stone_button at 11 71 -3 pressed by Dev\n[chat] Full gear checked.");
        // J13 with full gear: the click goes through to the button.
        has(out, "[world] minecraft:stone_button at 11 71 -3 pressed by Dev\n[use] 11 71 -3 minecraft:stone_button[powered=true]: SUCCESS");
        // J12 refusals: away from a port, off Mars, door broken.
        has(out, "[chat] Stand within three blocks of an inside pressure-door control to request release.",
                "[chat] Release unavailable here or during a journey.",
                "[chat] Door/control was changed or removed. Nothing was rebuilt or overwritten.");
        assertTrue(out.split("pressed by Dev").length == 4, out);
    }

    /** Claim refusals that PressureEquipment decides itself, and the tag checks in style. */
    @Test
    void claimRefusalsAndGenuineTagChecks(@TempDir Path world) throws Exception {
        List<String> lines = new ArrayList<>(List.of("score astro_flight 1", "/astro_pressure claim", "score astro_flight 0",
                "give offhand iron_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:3,astro_suit:1b}]",
                "/astro_pressure claim", "give offhand air"));
        for (int slot = 0; slot < 33; slot++) lines.add("give " + slot + " stone");
        lines.add("/astro_pressure claim");
        for (int slot = 0; slot < 33; slot++) lines.add("give " + slot + " air");
        // Each piece is genuine but for one fault, so none may count as owned gear.
        String[] nearMisses = {
                "iron_helmet[custom_data={am_gear:1,am_slot:\"helmet\",am_style:1,astro_suit:1b}]",
                "iron_helmet[custom_data={am_gear:0b,am_slot:\"helmet\",am_style:1,astro_suit:1b}]",
                "iron_helmet[custom_data={am_gear:1b,am_slot:\"chest\",am_style:1,astro_suit:1b}]",
                "iron_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:1}]",
                "iron_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:1,astro_suit:1}]",
                "golden_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:1,astro_suit:1b}]",
                "iron_chestplate[custom_data={am_gear:1b,am_slot:\"chest\",am_style:\"2\"}]",
                "iron_boots[custom_data={am_gear:1b,am_slot:\"boots\",am_style:7}]",
                "iron_leggings[custom_data={am_gear:1b,am_slot:\"legs\",am_style:1}] 2",
                "iron_boots"};
        for (int slot = 0; slot < nearMisses.length; slot++) lines.add("give " + slot + " " + nearMisses[slot]);
        lines.add("/astro_pressure claim");
        lines.add("inv");
        String out = run(world, lines.toArray(String[]::new));
        has(out, "[chat] Equipment unavailable or journey active. No items changed.",
                "[chat] Genuine pressure gear already owned in your offhand; no second kit.",
                "[chat] Make four empty main-inventory slots. Nothing was granted or dropped.",
                "[chat] Pressure kit claimed once: four WHITE pieces in inventory.",
                "[inv] 10: 1 minecraft:iron_helmet name=\"WHITE Pressure helmet\"",
                "[inv] 13: 1 minecraft:iron_boots name=\"WHITE Pressure boots\"",
                "[inv] 8: 2 minecraft:iron_leggings data={am_gear:1b,am_slot:\"legs\",am_style:1}");
        assertFalse(out.substring(0, out.indexOf("[chat] Pressure kit claimed once")).contains("WHITE Pressure"), out);
    }
}
