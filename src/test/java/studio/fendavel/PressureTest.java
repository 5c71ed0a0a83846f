/*
 * Plays one console session that claims and equips the pressure kit, builds two pressure doors on
 * Mars, tries release and the inside buttons, then reads the equipment screen. J9 to J14 each walk
 * the shared transcript with their own Replies. Commands match their next occurrence, so each test
 * depends on where its anchors sit in the script. For example, the first CLAIM runs while
 * astro_flight is 1, and the second while a genuine helmet is in the offhand.
 */
package studio.fendavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static studio.fendavel.ConsoleRun.has;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import studio.fendavel.ConsoleRun.Replies;

/** Pressure equipment and ports (J9-J14), from one run of the example console. */
class PressureTest {
    /**
     * Both commands are issued several times, and the tests read their replies in script order.
     */
    private static final String CLAIM = "/astro_pressure claim", RELEASE = "/astro_pressure release";
    /** Each piece is genuine but for one fault, so none may count as owned gear. */
    private static final String[] NEAR_MISSES = {
            "iron_helmet[custom_data={am_gear:1,am_slot:\"helmet\",am_style:1,astro_suit:1b}]",
            "iron_helmet[custom_data={am_gear:0b,am_slot:\"helmet\",am_style:1,astro_suit:1b}]",
            "iron_helmet[custom_data={am_gear:1b,am_slot:\"chest\",am_style:1,astro_suit:1b}]",
            "iron_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:1}]",
            "iron_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:1,astro_suit:1}]",
            "golden_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:1,astro_suit:1b}]",
            "iron_chestplate[custom_data={am_gear:1b,am_slot:\"chest\",am_style:2b}]",
            "iron_boots[custom_data={am_gear:1b,am_slot:\"boots\",am_style:7}]",
            "iron_leggings[custom_data={am_gear:1b,am_slot:\"legs\",am_style:1}] 2",
            "iron_boots"};
    @TempDir static Path world;
    private static String out;

    @BeforeAll
    static void runConsole() throws Exception {
        // The kit starts unclaimed, so the first equip_helmet and equip_suit run before any colour
        // or piece exists. give offhand air removes the genuine helmet once the second CLAIM has
        // been refused.
        List<String> lines = new ArrayList<>(List.of("score am_seen 1", "score astro_seen 1", "score astro_flight 0", "score am_kit 0",
                "score am_sh 0", "score am_ss 0", "/astro_pressure equip_helmet", "/astro_pressure suit_orange", "/astro_pressure equip_suit",
                "score astro_flight 1", CLAIM, "score astro_flight 0",
                "give offhand iron_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:3,astro_suit:1b}]", CLAIM, "give offhand air"));
        // The near misses fill inventory slots 0-9, so a successful claim has to skip them and use
        // slots 10-13.
        for (int slot = 0; slot < NEAR_MISSES.length; slot++) lines.add("give " + slot + " " + NEAR_MISSES[slot]);
        // The first inv shows the claimed kit; the second, after helmet_teal, shows that choosing
        // a colour changed no item.
        lines.addAll(List.of(CLAIM, "inv", CLAIM, "/astro_pressure helmet_teal", "inv",
                // Ports at 0 70 -4 (built in) and 10 70 -4 (bundled), first tried without gear.
                "tp astro:mars 0.5 70 -2.5",
                "setblock 0 70 -4 iron_door[half=lower]", "setblock 0 71 -4 iron_door[half=upper]", "setblock 1 71 -3 stone_button",
                "setblock 10 70 -4 iron_door[half=lower]", "setblock 10 71 -4 iron_door[half=upper]", "setblock 11 71 -3 stone_button",
                "use 1 71 -3", "use 11 71 -3", RELEASE, "tp minecraft:overworld 0.5 70 0.5",
                "give head iron_helmet", "/astro_pressure equip_helmet", "inv", "give head air", "/astro_pressure equip_helmet",
                "give offhand iron_helmet[custom_data={am_gear:1b,am_slot:\"helmet\",am_style:1,astro_suit:1b}]",
                "key J", "tick 2", "click SURVIVAL", "click OPEN EQUIPMENT", "screen", "click SUIT", "screen",
                "/astro_pressure equip_suit", "tick 20", "screen", "click KIT / SAFETY", "screen", "inv", "esc", "esc",
                "tp astro:mars 0.5 70 -2.5", RELEASE, "tp astro:mars 10.5 70 -2.5", RELEASE, "tick 25", "use 11 71 -3",
                "tp astro:mars 5.5 70 -2.5", RELEASE, "tp minecraft:overworld 0.5 70 -2.5", RELEASE,
                "tp astro:mars 0.5 70 -2.5", "setblock 0 71 -4 air", RELEASE, "stop"));
        // The list holds the whole script, ending with stop, which ConsoleRun needs in order to
        // confirm the server stopped.
        out = ConsoleRun.run(world, lines.toArray(String[]::new));
    }

    @Test
    void j9ClaimGivesFourWhitePiecesOnceAndItsRefusals() {
        Replies replies = new Replies(out);
        // The first CLAIM runs with astro_flight at 1, so it is refused as a journey in progress.
        assertTrue(replies.next(CLAIM).contains("[chat] Equipment unavailable or journey active. No items changed."), out);
        // The genuine style-3 helmet in the offhand counts as owned, so no second kit is given.
        assertTrue(replies.next(CLAIM).contains("[chat] Genuine pressure gear already owned in your offhand; no second kit."), out);
        // The near misses in slots 0-9 are not owned gear: the claim goes on and fills 10-13, leaving them as they were.
        assertTrue(replies.next(CLAIM).contains("[chat] Pressure kit claimed once: four WHITE pieces in inventory."), out);
        // Slots 6 and 8 keep their faulty items unchanged, while the claimed pieces land in 10-13
        // as style-1 WHITE pieces with equippable slots.
        has(replies.next("inv"), "[inv] 6: 1 minecraft:iron_chestplate data={am_gear:1b,am_slot:\"chest\",am_style:2b}\n",
                "[inv] 8: 2 minecraft:iron_leggings data={am_gear:1b,am_slot:\"legs\",am_style:1}\n",
                "[inv] 10: 1 minecraft:iron_helmet name=\"WHITE Pressure helmet\" data={am_gear:1b,am_slot:\"helmet\",am_style:1,astro_suit:1b} equippable=head astro:pressure_white",
                "[inv] 11: 1 minecraft:iron_chestplate name=\"WHITE Pressure chest\"",
                "[inv] 12: 1 minecraft:iron_leggings name=\"WHITE Pressure legs\"",
                "[inv] 13: 1 minecraft:iron_boots name=\"WHITE Pressure boots\" data={am_gear:1b,am_slot:\"boots\",am_style:1} equippable=feet");
        // The fourth CLAIM finds the kit already taken.
        assertTrue(replies.next(CLAIM).contains("[chat] Pressure kit already claimed. Recover and reuse your owned pieces."), out);
        // No WHITE piece appears before the successful claim, so the refused claims gave nothing.
        assertFalse(out.substring(0, out.indexOf("[chat] Pressure kit claimed once")).contains("WHITE Pressure"), out);
    }

    @Test
    void j10ColourChoiceIsStoredOnly() {
        Replies replies = new Replies(out);
        assertTrue(replies.next("/astro_pressure suit_orange").contains("[chat] ORANGE suit selected only."), out);
        assertTrue(replies.next("/astro_pressure helmet_teal").contains("[chat] TEAL helmet selected only."), out);
        String kit = replies.next("inv");
        // The inventory read after both choices still holds only WHITE pieces.
        assertTrue(kit.contains("WHITE Pressure helmet") && !kit.contains("TEAL Pressure") && !kit.contains("ORANGE Pressure"), kit);
    }

    @Test
    void j11EquipMovesOwnedPiecesRestyledOrRefuses() {
        Replies replies = new Replies(out);
        // Before the kit exists: no helmet colour chosen, then no suit piece owned.
        assertTrue(replies.next("/astro_pressure equip_helmet").contains("[chat] Choose a color first. Choosing does not equip it."), out);
        assertTrue(replies.next("/astro_pressure equip_suit").contains("[chat] A genuine pressure piece is missing from your inventory. Nothing was changed."), out);
        // A foreign helmet blocks and stays, and the owned one stays in its slot.
        assertTrue(replies.next("/astro_pressure equip_helmet").contains("[chat] Occupied armor slot. Remove your other armor manually; nothing was changed."), out);
        has(replies.next("inv"), "[inv] head: 1 minecraft:iron_helmet\n", "[inv] 10: 1 minecraft:iron_helmet name=\"WHITE Pressure helmet\"");
        // After give head air the same command succeeds, moving the WHITE helmet from slot 10 to
        // the head restyled to TEAL, style 4 in the expected data.
        assertTrue(replies.next("/astro_pressure equip_helmet").contains("[chat] Helmet equipped in TEAL."), out);
        // The suit equip is sent from the console while the equipment screen is open, and the
        // ORANGE choice from the start still applies.
        assertTrue(replies.next("/astro_pressure equip_suit").contains("[chat] Three-piece suit equipped in ORANGE."), out);
        String worn = replies.next("inv");
        has(worn, "[inv] head: 1 minecraft:iron_helmet name=\"TEAL Pressure helmet\" data={am_gear:1b,am_slot:\"helmet\",am_style:4,astro_suit:1b} equippable=head astro:pressure_teal",
                "[inv] chest: 1 minecraft:iron_chestplate name=\"ORANGE Pressure chest\" data={am_gear:1b,am_slot:\"chest\",am_style:2} equippable=chest astro:pressure_orange",
                "[inv] legs: 1 minecraft:iron_leggings name=\"ORANGE Pressure legs\"",
                "[inv] feet: 1 minecraft:iron_boots name=\"ORANGE Pressure boots\"");
        // Slots 10-13 no longer appear in the listing, so the pieces were moved into the armour
        // slots.
        for (int slot = 10; slot <= 13; slot++) assertFalse(worn.contains("[inv] " + slot + ":"), "moved, not copied: " + worn);
    }

    @Test
    void j12ReleasePressesTheNearestPortsInsideButtonOrRefuses() {
        Replies replies = new Replies(out);
        // The first RELEASE is sent on Mars beside the built-in port, before any piece is worn.
        String bare = replies.next(RELEASE);
        assertTrue(bare.contains("[chat] Outdoor release refused: wear all four genuine pressure pieces.") && !bare.contains("pressed"), bare);
        // With full gear: the built-in port, then the bundled one.
        assertTrue(replies.next(RELEASE).contains("[world] minecraft:stone_button at 1 71 -3 pressed by Dev\n[chat] Full gear checked."), out);
        // At 10.5 70 -2.5 the bundled port's button is pressed instead.
        assertTrue(replies.next(RELEASE).contains("[world] minecraft:stone_button at 11 71 -3 pressed by Dev\n[chat] Full gear checked."), out);
        // Away from a port, off Mars, a door half removed: refused, nothing pressed.
        for (String refusal : new String[] {"[chat] Stand within three blocks of an inside pressure-door control to request release.",
                "[chat] Release unavailable here or during a journey.",
                "[chat] Door/control was changed or removed. Nothing was rebuilt or overwritten."}) {
            // The three refusals follow the script: at x 5.5 between the ports, in the overworld,
            // and after the upper door half at 0 71 -4 is removed.
            String reply = replies.next(RELEASE);
            assertTrue(reply.contains(refusal) && !reply.contains("pressed"), reply);
        }
    }

    @Test
    void j13InsideButtonNeedsFullGearOnMars() {
        Replies replies = new Replies(out);
        // Both buttons are used before any gear is worn; each use fails and leaves the button
        // unpowered.
        for (String button : new String[] {"1 71 -3", "11 71 -3"}) {
            String refused = replies.next("use " + button);
            assertTrue(refused.contains("[chat] Inside release refused: full genuine helmet and suit required.")
                    && refused.contains("[use] " + button + " minecraft:stone_button[powered=false]: FAIL") && !refused.contains("pressed"), refused);
        }
        // This third use of 11 71 -3 comes with full gear, 25 ticks after the release pressed that
        // button. That is longer than a stone button's 20-tick press, so it can be pressed again
        // and succeeds.
        assertTrue(replies.next("use 11 71 -3").contains(
                "[world] minecraft:stone_button at 11 71 -3 pressed by Dev\n[use] 11 71 -3 minecraft:stone_button[powered=true]: SUCCESS"), out);
    }

    @Test
    void j14EquipmentStateOnTheEquipmentScreen() {
        Replies replies = new Replies(out);
        // The screen opens with the TEAL helmet worn, a genuine style-1 helmet in the offhand and
        // the ORANGE suit still in the inventory.
        replies.next("click OPEN EQUIPMENT");
        // Owned counts the worn helmet and the genuine one in the offhand, not the near misses in slots 0-9.
        has(replies.next("screen"), "MARS GEAR: INCOMPLETE", "Selected helmet: TEAL\n", "Worn: TEAL / Owned: 2\n");
        // After click SUIT the screen shows one chest, one legs and one boots piece owned, and
        // none of them worn.
        has(replies.next("screen"), "Selected: ORANGE / Owned C/L/B: 1/1/1\n", "Worn C/L/B: NONE/NONE/NONE\n");
        // After equip_suit and 20 ticks the snapshot shows all four pieces worn.
        has(replies.next("screen"), "MARS GEAR: FULL SET WORN", "Worn C/L/B: ORANGE/ORANGE/ORANGE\n");
        // The KIT / SAFETY view reflects the claim made in J9.
        has(replies.next("screen"), "PRESSURE KIT ALREADY CLAIMED");
    }
}
