/*
 * Draws the observatory mission-control screen and turns button presses into numbered action
 * packets for the server. A server-sent JSON snapshot, held statically and replaced wholesale by
 * sync, is the only source of truth. Small readers map its keys to ints (-1 when absent), flags
 * and labels, and both the five tab painters and each button's enabled, selected and label
 * suppliers read it on every frame. A press goes through act, which checks the snapshot's feature
 * flags, sends the packet, then either locks further actions for ten ticks or closes the screen.
 * init rebuilds the button set for the current tab whenever the tab or lab page changes.
 */
package studio.fendavel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Instances are short-lived: sync can replace the open one with a fresh instance, so per-screen
 * fields such as tab, selectedLab and response reset, while the static snapshot and reopen flag
 * carry over.
 */
public final class ObservatoryScreen extends Screen {
    /**
     * Colors passed to fill, outline and text calls; AMBER marks recorded, selected or heading
     * items, INK, MUTED and QUIET step text emphasis down, and ERROR colors the status line for
     * notices and unready worlds.
     */
    private static final int BG = 0xFF121013, SURFACE = 0xFF211C22, RAISED = 0xFF2D252C;
    private static final int INK = 0xFFF1E8D8, MUTED = 0xFFC4B6A4, AMBER = 0xFFEDB45E;
    private static final int VIOLET = 0xFFAE8FBE, LINE = 0xFF51434B, QUIET = 0xFF8B7B86;
    private static final int ERROR = 0xFFE9A18B;
    /**
     * Full and compact tab captions indexed by the tab field; init and extractRenderState treat
     * any tab past 3 as the journal, so these arrays and TAB_ICONS must keep the same length and
     * order.
     */
    private static final String[] TABS = {"CONTROL", "PLANETS", "DISCOVERIES", "SURVIVAL", "JOURNAL"};
    private static final String[] SHORT_TABS = {"CTRL", "MAP", "SCI", "LIFE", "LOG"};
    private static final ObservatoryIcons.Kind[] TAB_ICONS = {
            ObservatoryIcons.Kind.TELESCOPE, ObservatoryIcons.Kind.PLANET,
            ObservatoryIcons.Kind.FLASK, ObservatoryIcons.Kind.OXYGEN,
            ObservatoryIcons.Kind.JOURNAL
    };
    /**
     * Indexed by the server's mission value: control marks entries below it done and the equal one
     * current, so mission 3 shows three done rows then a current marker on Fabricate supplies;
     * values outside 0..6 fall back to a waiting objective.
     */
    private static final String[] MISSIONS = {
            "Observe Earth", "Launch for Mars", "Collect Mars samples",
            "Fabricate supplies", "Register your habitat", "Return to Earth", "Expedition complete"
    };
    /**
     * Indexed by the server's mode value; the Survival tab sends action 10 plus this index, so
     * this order fixes which action each mode button sends.
     */
    private static final String[] MODES = {"Discovery", "Expedition", "Survival"};
    /**
     * Built once at class load from catalog labs 0 to 10; catalog lab indices index these arrays
     * directly everywhere in the screen.
     */
    private static final String[] LABS = labels(ObservatoryCatalog.Lab::name);
    private static final String[] SHORT_LABS = labels(ObservatoryCatalog.Lab::shortName);
    private static final String[] FORMULAS = labels(ObservatoryCatalog.Lab::formula);
    private static final String[] LAB_POINTS = labels(ObservatoryCatalog.Lab::point);
    private static final String[] LAB_ACTIONS = labels(ObservatoryCatalog.Lab::action);
    /**
     * One icon per lab index, parallel to LABS; it needs as many entries as labels() produces,
     * since init, control and the buttons index it with any lab number.
     */
    private static final ObservatoryIcons.Kind[] LAB_ICONS = {
            ObservatoryIcons.Kind.MOTION, ObservatoryIcons.Kind.FLASK,
            ObservatoryIcons.Kind.ENERGY, ObservatoryIcons.Kind.GRAVITY,
            ObservatoryIcons.Kind.ENERGY, ObservatoryIcons.Kind.ENERGY,
            ObservatoryIcons.Kind.HABITAT, ObservatoryIcons.Kind.FLASK,
            ObservatoryIcons.Kind.OXYGEN, ObservatoryIcons.Kind.HABITAT,
            ObservatoryIcons.Kind.TELESCOPE
    };
    /**
     * Latest snapshot from the server, shared by every instance and handed to other screens
     * through currentState; this class only ever replaces it (sync, clearState), and an empty
     * object means nothing has arrived yet, which the status line reports as linking.
     */
    private static JsonObject state = new JsonObject();
    /**
     * Set by onClose when the screen closed on a field lab in Discoveries; the next constructor
     * consumes it once to reopen there, and clearState discards it.
     */
    private static boolean reopenClosedField;
    /**
     * Every widget built by the latest init, so refreshButtons and the focus helpers can find them
     * by id; cleared at the start of each init.
     */
    private final List<ObservatoryButton> buttons = new ArrayList<>();
    private ObservatoryLayout layout;
    private int tab;
    private int selectedLab;
    /**
     * Countdown started by act; while above zero actionWaiting stays true and every button gated
     * on active() is disabled.
     */
    private int requestTicks;
    /**
     * Ticks since this screen opened; drives the request sent every 200 ticks.
     */
    private int syncTicks;
    /**
     * Which planet card the Planets tab has selected; it decides both the launch label and whether
     * launch sends action 1 or 2.
     */
    private boolean marsSelected = true;
    private boolean actionWaiting;
    private boolean responseError;
    /**
     * Text of the status line; act replaces it with its confirmation and sync with a server
     * notice.
     */
    private String response = "Prepare an expedition or visit a science lab.";

    public ObservatoryScreen() {
        super(Component.literal("COMET DOCK - Mission Control"));
        // Reopening applies only if the field survey is still available in the current snapshot;
        // it selects tab 2, Discoveries, and lab index 10.
        if (reopenClosedField && fieldScience()) { tab = 2; selectedLab = 10; }
        // Cleared whether or not it was used, so only the very next screen can reopen on the field
        // lab.
        reopenClosedField = false;
    }

    /**
     * Returns the live field itself; since sync swaps in a new object, callers holding an old
     * reference do not see later syncs.
     */
    public static JsonObject currentState() { return state; }

    /**
     * After this every reader falls back to its missing-key default: -1 for ints, false for flags,
     * an empty dimension.
     */
    public static void clearState() {
        state = new JsonObject();
        reopenClosedField = false;
    }

    /**
     * The JSON must be an object. The notify steps run after the optional reopen, so a notice
     * arriving in the same message lands on the freshly created screen.
     */
    public static void sync(String json) {
        state = JsonParser.parseString(json).getAsJsonObject();
        Minecraft client = Minecraft.getInstance();
        // An open flag always builds a new instance, even over one already showing, so tab, lab
        // and response reset; the player check keeps this from firing before the client is in a
        // world.
        if (state.has("open") && state.get("open").getAsBoolean() && client.player != null) {
            client.gui.setScreen(new ObservatoryScreen());
        }
        // Only the screen currently shown is told to re-read the snapshot; hidden parent or child
        // screens pick it up when they next render.
        if (client.gui.screen() instanceof EquipmentScreen equipment) equipment.synced();
        if (client.gui.screen() instanceof FieldNotesScreen notes) notes.synced();
        if (client.gui.screen() instanceof ExpeditionGuideScreen guide) guide.synced();
        if (client.gui.screen() instanceof ObservatoryScreen screen) {
            // A notice is shown in the error color and overwrites any pending confirmation;
            // refreshButtons then re-evaluates every enabled supplier and narration text against
            // the new snapshot.
            if (state.has("notice")) { screen.response = state.get("notice").getAsString(); screen.responseError = true; }
            screen.refreshButtons();
        }
    }

    /**
     * Missing keys read as -1, which every caller treats as unknown; that is why the displays test
     * >= 0 or == 1, and why a genuinely negative value would look the same as an absent one.
     */
    private static int value(String key) { return state.has(key) ? state.get(key).getAsInt() : -1; }
    /**
     * Feature flags default to false when the key is absent, so an empty snapshot disables
     * everything gated on them.
     */
    private static boolean ready() { return state.has("ready") && state.get("ready").getAsBoolean(); }
    private static boolean campus() { return state.has("campus_available") && state.get("campus_available").getAsBoolean(); }
    private static boolean marsScience() { return state.has("mars_available") && state.get("mars_available").getAsBoolean(); }
    private static boolean equipment() { return state.has("equipment_available") && state.get("equipment_available").getAsBoolean(); }
    private static boolean expansion() { return state.has("expansion_available") && state.get("expansion_available").getAsBoolean(); }
    private static boolean fieldScience() { return state.has("field_available") && state.get("field_available").getAsBoolean(); }
    /**
     * Empty when unknown, which location maps to UNLINKED and destinationHere treats as neither
     * planet.
     */
    private static String dimension() { return state.has("dimension") ? state.get("dimension").getAsString() : ""; }
    private static boolean flagFull() { return state.has("worn_full") && state.get("worn_full").getAsBoolean(); }
    /**
     * Example: mode 1 gives Expedition; a missing key (-1) or any value of 3 or more gives Status
     * pending.
     */
    private static String mode() {
        int value = value("mode");
        return value >= 0 && value < MODES.length ? MODES[value] : "Status pending";
    }

    private static String location() {
        return dimension().equals("astro:mars") ? "MARS"
                : dimension().equals("minecraft:overworld") ? "EARTH" : "UNLINKED";
    }

    /**
     * Field labs depend only on the field flag and Mars labs only on the Mars flag; every other
     * lab needs the campus, and expansion labs need the expansion flag too. A non-expansion Earth
     * lab with campus true is available even when expansion is false.
     */
    private static boolean labAvailable(int index) {
        return ObservatoryCatalog.fieldLab(index) ? fieldScience()
                : ObservatoryCatalog.marsLab(index)
                ? marsScience() : campus() && (!ObservatoryCatalog.expansionLab(index) || expansion());
    }

    /**
     * Reads the lab's own flag key: 1 recorded, 0 not yet recorded, -1 unknown or missing.
     */
    private static int discovery(int index) { return value(ObservatoryCatalog.lab(index).flag()); }

    /**
     * Sums the counters of enabled groups over a total of 10 with Mars science, else 7 with the
     * expansion, else 4, plus 1 for the field survey. The ints are added before the string starts
     * because the leftmost operands are all ints. Example: every group on with counts 4, 3, 2 and
     * 1 gives 10 / 11. If the campus is off or any enabled group's counter is missing, dashes
     * replace the sum, as in -- / 4.
     */
    private static String count() {
        int foundation = value("ast_count");
        int expansion = value("ax_count");
        int mars = value("mx_count");
        int field = value("mf_count");
        int total = (marsScience() ? 10 : expansion() ? 7 : 4) + (fieldScience() ? 1 : 0);
        return campus() && foundation >= 0 && (!expansion() || expansion >= 0)
                && (!marsScience() || mars >= 0) && (!fieldScience() || field >= 0)
                ? foundation + (expansion() ? expansion : 0) + (marsScience() ? mars : 0)
                + (fieldScience() ? field : 0) + " / " + total : "-- / " + total;
    }

    /**
     * Availability is tested first, so an unavailable lab names the missing feature even if its
     * flag says recorded; only then does the flag pick RECORDED, NOT YET RECORDED, or AWAITING
     * STATUS for -1.
     */
    private static String labState(int index) {
        return !labAvailable(index) ? ObservatoryCatalog.fieldLab(index) ? "FIELD SURVEY UNAVAILABLE"
                : ObservatoryCatalog.marsLab(index) ? "MARS LABS UNAVAILABLE"
                : ObservatoryCatalog.expansionLab(index) ? "EXPANSION UNAVAILABLE" : "CAMPUS UNAVAILABLE"
                : discovery(index) == 1 ? "RECORDED" : discovery(index) == 0
                ? "NOT YET RECORDED" : "AWAITING STATUS";
    }

    /**
     * Missing or negative values show as --, so saved measurements never print -1.
     */
    private static String metric(String key) {
        int value = value(key);
        return value < 0 ? "--" : Integer.toString(value);
    }

    /**
     * Short state used in the Commons summary: unavailable and unknown both collapse to --.
     */
    private static String briefState(int index) {
        return !labAvailable(index) ? "--" : discovery(index) == 1 ? "OK"
                : discovery(index) == 0 ? "OPEN" : "--";
    }

    /**
     * Labs without a phase key go straight to the awaiting text unless recorded. The stored phase
     * is zero-based: progress 1 on a lab with 3 phases prints PHASE 2 / 3.
     */
    private String phase() {
        ObservatoryCatalog.Lab lab = ObservatoryCatalog.lab(selectedLab);
        int progress = lab.phaseKey().isEmpty() ? -1 : value(lab.phaseKey());
        return discovery(selectedLab) == 1 ? "RECORDED"
                : progress >= 0 ? "PHASE " + (progress + 1) + " / " + lab.phases()
                : "AWAITING EXPERIMENT STATE";
    }

    /**
     * Gate for nearly every server action: the snapshot must report ready and no request may still
     * be in its ten-tick wait.
     */
    private boolean active() { return ready() && !actionWaiting; }

    /**
     * Enabled only with flight exactly 0 (a missing value disables it), the foundation counter
     * known unless the lab is a field lab, and either an unrecorded lab or a recorded expansion or
     * Mars lab, which may be checked again. A recorded foundation lab therefore stays disabled,
     * matching its FORMULA RECORDED label.
     */
    private boolean scienceActive() {
        return active() && labAvailable(selectedLab) && value("flight") == 0 && (ObservatoryCatalog.fieldLab(selectedLab)
                || value("ast_count") >= 0) && (discovery(selectedLab) == 0
                || (ObservatoryCatalog.expansionLab(selectedLab)
                || ObservatoryCatalog.marsLab(selectedLab)) && discovery(selectedLab) == 1);
    }

    /**
     * Returns silently when the screen is busy, the feature an action needs is off, or the client
     * cannot send the action packet; callers get no signal and the status line keeps its previous
     * text.
     */
    private void act(int action, String message) {
        if (!active()
                || ObservatoryActions.requiresCampus(action) && !campus()
                || ObservatoryActions.requiresExpansion(action) && !expansion()
                || ObservatoryActions.requiresMarsScience(action) && !marsScience()
                || ObservatoryActions.requiresField(action) && !fieldScience()
                || !ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE)) return;
        // Send first, then lock: the message, cleared error flag and ten-tick wait mark the
        // request as pending until tick releases it.
        ClientPlayNetworking.send(new ObservatoryNetwork.Action(action));
        response = message;
        responseError = false;
        actionWaiting = true;
        requestTicks = 10;
        // These ids close the screen right after sending, including the launch actions 1 and 2;
        // every other action stays open and re-evaluates the buttons, which actionWaiting now
        // disables.
        if (action == 1 || action == 2 || action == 40 || action >= 45 && action <= 47
                || action >= 49 && action <= 51 || action == 67) onClose();
        else refreshButtons();
    }

    public void tick() {
        // The short-circuit keeps the counter from dropping below zero; on reaching zero the lock
        // lifts and buttons re-enable without waiting for a sync.
        if (requestTicks > 0 && --requestTicks == 0) { actionWaiting = false; refreshButtons(); }
        // Action 0 goes out every 200 ticks while the screen is open; the counter is never reset,
        // so the first one is sent 200 ticks after opening.
        if (++syncTicks % 200 == 0 && ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE)) {
            ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));
        }
    }

    /**
     * Keeps the game from pausing while this screen is shown.
     */
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Recorded before closing so the next screen can return to the field lab; closing from any
        // other tab or lab clears the request.
        reopenClosedField = tab == 2 && ObservatoryCatalog.fieldLab(selectedLab) && fieldScience();
        // Action -1 is sent on every close, including closes triggered by act, so it follows the
        // action that caused the close.
        if (ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE)) {
            ClientPlayNetworking.send(new ObservatoryNetwork.Action(-1));
        }
        super.onClose();
    }

    /**
     * Re-reads each button's enabled supplier and narration text; the visible labels are fetched
     * live while drawing.
     */
    private void refreshButtons() { for (ObservatoryButton button : buttons) button.refresh(); }

    /**
     * Finds the journal button by id; it exists only on the Discoveries tab, so elsewhere this
     * does nothing.
     */
    void focusScienceNotes() {
        for (ObservatoryButton button : buttons) if (button.id.equals("science-journal")) {
            setFocused(button);
            return;
        }
    }

    /**
     * Same lookup for the field guide button, which only the Journal tab builds.
     */
    void focusFieldGuide() {
        for (ObservatoryButton button : buttons) if (button.id.equals("field-guide")) {
            setFocused(button);
            return;
        }
    }

    /**
     * Field labs send action 68 and open the notes screen with this screen as parent, opening it
     * whether or not act sent the request. Other labs pick the journal action by group: 52 for
     * Mars, 48 for expansion, 44 for the rest.
     */
    private void openScienceNotes() {
        if (ObservatoryCatalog.fieldLab(selectedLab)) {
            act(68, "Field notes requested; the server journal is in chat.");
            Minecraft.getInstance().gui.setScreen(new FieldNotesScreen(this));
        } else {
            act(ObservatoryCatalog.marsLab(selectedLab) ? 52
                    : ObservatoryCatalog.expansionLab(selectedLab) ? 48 : 44,
                    "Your discoveries and exact lab waypoints are in chat.");
        }
    }

    /**
     * rebuildWidgets runs init again, which creates new button objects, so focus must be found
     * again by id or keyboard focus would be lost on every tab or page change.
     */
    private void rebuildFocused(String id) {
        rebuildWidgets();
        for (ObservatoryButton button : buttons) if (button.id.equals(id)) {
            setFocused(button);
            return;
        }
    }

    /**
     * Switching tabs clears the error flag, which only affects the status line color since the
     * text stays, then rebuilds so init builds that tab's buttons and focuses the new tab button.
     */
    private void openTab(int value) {
        tab = value;
        responseError = false;
        rebuildFocused("tab-" + value);
    }

    /**
     * The compact layout steps one lab at a time through the catalog; the wide layout jumps whole
     * pages and selects the first lab on the new page. floorMod wraps: on page 0 of 3, direction
     * -1 gives page 2. Focus then returns to the arrow just pressed.
     */
    private void navigateLabs(int direction) {
        selectedLab = layout.compact() ? ObservatoryCatalog.move(selectedLab, direction)
                : ObservatoryCatalog.firstOnPage(Math.floorMod(ObservatoryCatalog.page(
                        selectedLab) + direction, ObservatoryCatalog.pageCount()));
        rebuildFocused(direction < 0 ? "lab-prev" : "lab-next");
    }

    /**
     * Registers the button both in buttons, for refresh and lookup, and as a renderable widget;
     * lab -1 marks it as not a lab tile.
     */
    private void button(String id, ObservatoryLayout.Rect rect, Supplier<String> label,
            ObservatoryIcons.Kind icon, Runnable action, BooleanSupplier enabled,
            BooleanSupplier selected) {
        ObservatoryButton button = new ObservatoryButton(id, rect, label, icon, action, enabled, selected, -1);
        buttons.add(button);
        addRenderableWidget(button);
    }

    /**
     * Fixed-label variant that is never drawn as selected.
     */
    private void button(String id, ObservatoryLayout.Rect rect, String label, ObservatoryIcons.Kind icon,
            Runnable action, BooleanSupplier enabled) {
        button(id, rect, () -> label, icon, action, enabled, () -> false);
    }

    @Override
    protected void init() {
        // The layout depends on the current size, so it is recomputed on every init, resizes
        // included.
        layout = ObservatoryLayout.of(width, height);
        // init runs many times; clearing first keeps buttons from an earlier tab out of refresh
        // and lookup.
        buttons.clear();
        for (int index = 0; index < TABS.length; index++) {
            // Copied to an effectively final local so each lambda captures its own tab number
            // rather than the loop variable.
            int value = index;
            button("tab-" + index, layout.tab(index), () -> layout.compact()
                    ? SHORT_TABS[value] : TABS[value], TAB_ICONS[index],
                    () -> openTab(value), () -> true, () -> tab == value);
        }

        if (tab == 0) {
            // Mirrors nextLabel and nextAction; enabled only with a known mission and flight
            // exactly 0.
            button("next-mission", layout.compact() ? layout.primary() : layout.primaryLeft(),
                    this::nextLabel, ObservatoryIcons.Kind.TELESCOPE, this::nextAction,
                    () -> active() && value("mission") >= 0 && value("flight") == 0, () -> false);
            if (!layout.compact()) button("science-from-control", layout.primaryRight(),
                    "OPEN DISCOVERIES", ObservatoryIcons.Kind.FLASK, () -> openTab(2), () -> true);
        } else if (tab == 1) {
            // Planet cards change only the local selection; nothing is sent until launch is
            // pressed.
            for (int index = 0; index < 2; index++) {
                boolean mars = index == 1;
                button("planet-" + index, layout.planet(index), () -> mars
                        ? "MARS / FRONTIER" : "EARTH / HOME", ObservatoryIcons.Kind.PLANET,
                        () -> { marsSelected = mars; refreshButtons(); }, () -> true,
                        () -> marsSelected == mars);
            }
            // Disabled while already on the chosen planet or in flight; marsSelected picks action
            // 1 or 2, and both close the screen after sending.
            button("launch", layout.primary(), () -> destinationHere() ? "YOU ARE HERE"
                    : marsSelected ? "LAUNCH TO MARS" : "RETURN TO EARTH", ObservatoryIcons.Kind.ROCKET,
                    () -> act(marsSelected ? 1 : 2, "Launch sent. The pad and equipment are checked in the world."),
                    () -> active() && value("flight") == 0 && !destinationHere(), () -> false);
        } else if (tab == 2) {
            // The page is derived from the selected lab, so the visible tiles always include the
            // selection.
            int page = ObservatoryCatalog.page(selectedLab);
            int first = ObservatoryCatalog.firstOnPage(page);
            // Lab tiles exist only in the wide layout; compact relies on PREVIOUS and NEXT
            // stepping lab by lab. They are constructed directly to pass the lab index, which
            // switches refresh and drawing to lab details.
            for (int index = 0; !layout.compact() && index < ObservatoryCatalog.visibleOnPage(page); index++) {
                int lab = first + index;
                ObservatoryButton button = new ObservatoryButton("lab-" + lab, layout.science(index),
                        () -> LABS[lab], LAB_ICONS[lab], () -> {
                    selectedLab = lab;
                    refreshButtons();
                }, () -> true, () -> selectedLab == lab, lab);
                buttons.add(button);
                addRenderableWidget(button);
            }
            button("lab-prev", layout.scienceNavigation(0), "PREVIOUS",
                    null, () -> navigateLabs(-1), () -> true);
            button("lab-next", layout.scienceNavigation(1), "NEXT",
                    null, () -> navigateLabs(1), () -> true);
            // Label by group and flag: field labs read or check; a recorded foundation lab shows a
            // fixed recorded label and is disabled by scienceActive; recorded expansion or Mars
            // labs offer a live check; unrecorded labs show the catalog action text. The sent id
            // comes from the catalog entry.
            button("science-action", layout.scienceAction(), () -> ObservatoryCatalog
                    .fieldLab(selectedLab)
                    ? discovery(selectedLab) == 1 ? "READ SAVED" : "CHECK STATION"
                    : discovery(selectedLab) == 1
                            ? !ObservatoryCatalog.expansionLab(selectedLab)
                                    && !ObservatoryCatalog.marsLab(selectedLab)
                            ? "FORMULA RECORDED"
                            : layout.compact() ? "CHECK LIVE" : "CHECK NATIVE STATE" : LAB_ACTIONS[selectedLab],
                    LAB_ICONS[selectedLab], () -> act(ObservatoryCatalog.lab(selectedLab).actionId(),
                            "Lab request sent. Results and location checks appear in chat."),
                    this::scienceActive, () -> false);
            // Enabled for any available lab, recorded or not; openScienceNotes decides what is
            // sent and whether a notes screen opens.
            button("science-journal", layout.scienceJournal(), () -> ObservatoryCatalog
                    .fieldLab(selectedLab) ? "FIELD NOTES"
                            : layout.compact() ? "LAB NOTES" : "SCIENCE JOURNAL",
                            ObservatoryIcons.Kind.JOURNAL,
                    this::openScienceNotes, () -> active() && labAvailable(selectedLab), () -> false);
        } else if (tab == 3) {
            // Mode buttons send 10, 11 or 12 and are drawn selected from the server's mode, not
            // from the click, so the highlight moves only after a sync.
            for (int index = 0; index < 3; index++) {
                int value = index;
                button("mode-" + index, layout.mode(index), () -> MODES[value],
                        ObservatoryIcons.Kind.OXYGEN, () -> act(10 + value,
                                "Mode sent. Mission control confirms the change in chat."),
                        () -> active() && value("flight") == 0, () -> value("mode") == value);
            }
            // With the equipment feature this slot opens the equipment screen and needs only
            // ready, so it stays usable during the action wait; otherwise it claims the starter
            // kit with action 21, enabled only while kit is exactly 0.
            if (equipment()) {
                button("equipment", layout.compact() ? layout.primary() : layout.primaryLeft(),
                        "OPEN EQUIPMENT", ObservatoryIcons.Kind.OXYGEN, () -> Minecraft.getInstance().gui
                                .setScreen(new EquipmentScreen(this)), () -> ready());
            } else {
                button("kit", layout.compact() ? layout.primary() : layout.primaryLeft(),
                        () -> value("kit") == 1 ? "STARTER KIT ALREADY CLAIMED" : "CLAIM STARTER KIT",
                        ObservatoryIcons.Kind.OXYGEN, () -> act(21,
                                "Kit requested. Make room for the starter supplies."),
                        () -> active() && value("kit") == 0, () -> false);
            }
            // The habitat check has no slot in the compact layout.
            if (!layout.compact()) button("habitat", layout.primaryRight(), "CHECK MARS HABITAT",
                    ObservatoryIcons.Kind.HABITAT, () -> act(31,
                            "Habitat inspection requested. Results appear in chat."), this::active);
        } else {
            // The first two journal buttons send requests whose replies the messages place in
            // chat; the guide opens locally and is always enabled.
            button("mission-journal", layout.journalAction(0),
                    () -> layout.compact() ? "MISSION" : "MISSION NOTES",
                    ObservatoryIcons.Kind.JOURNAL, () -> act(20, "The expedition journal is in chat."), this::active, () -> false);
            // Uses 48 when the expansion is present, otherwise 44, the same choice
            // openScienceNotes makes for non-Mars labs.
            button("campus-journal", layout.journalAction(1),
                    () -> layout.compact() ? "SCIENCE" : "SCIENCE NOTES",
                    ObservatoryIcons.Kind.FLASK, () -> act(expansion() ? 48 : 44,
                            "The science journal is in chat."), () -> active() && campus(), () -> false);
            button("field-guide", layout.journalAction(2),
                    () -> layout.compact() ? "GUIDE" : "FIELD GUIDE",
                    ObservatoryIcons.Kind.JOURNAL, () -> Minecraft.getInstance().gui
                            .setScreen(new ExpeditionGuideScreen(this)), () -> true, () -> false);
        }
        // Built on every tab and routed through onClose, so it also sends -1 and stores the reopen
        // flag.
        button("close", layout.close(), "BACK TO EXPLORATION", null, this::onClose, () -> true);
    }

    /**
     * Compares raw dimension ids; an unknown or empty dimension never matches, so launch stays
     * enabled there.
     */
    private boolean destinationHere() {
        return marsSelected ? dimension().equals("astro:mars") : dimension().equals("minecraft:overworld");
    }

    /**
     * Kit and equipment steps take priority over the mission, and this order must match nextAction
     * so the label describes what a press does; missions 2 and 3 and unknown values use the
     * default.
     */
    private String nextLabel() {
        if (value("kit") == 0) return "CLAIM STARTER KIT";
        if (equipment() && !flagFull()) return "OPEN EQUIPMENT";
        return switch (value("mission")) {
            case 0 -> "ACTIVATE EARTH CONSOLE";
            case 1 -> "LAUNCH TO MARS";
            case 4 -> "CHECK MARS HABITAT";
            case 5 -> "RETURN TO EARTH";
            case 6 -> campus() ? "EXPLORE SCIENCE LABS" : "PLAN YOUR NEXT VISIT";
            default -> "READ CURRENT OBJECTIVE";
        };
    }

    /**
     * Mission to action: 0 sends 30, 1 sends 1, 4 sends 31, 5 sends 2, anything else 20; mission 6
     * sends nothing and opens Discoveries when the campus exists, else Planets. Launch ids 1 and 2
     * close the screen from here too.
     */
    private void nextAction() {
        if (value("kit") == 0) {
            act(21, "Starter tools requested. Open Survival > Equipment for pressure gear.");
            return;
        }
        if (equipment() && !flagFull()) {
            Minecraft.getInstance().gui.setScreen(new EquipmentScreen(this));
            return;
        }
        int mission = value("mission");
        if (mission == 6) {
            openTab(campus() ? 2 : 1);
            return;
        }
        act(switch (mission) {
            case 0 -> 30;
            case 1 -> 1;
            case 4 -> 31;
            case 5 -> 2;
            default -> 20;
        }, "Request sent. World context and equipment are checked by mission control.");
    }

    /**
     * Wide-layout hint under the objective, using the same priority as nextLabel; compactNextPoint
     * holds shorter wording for the same cases.
     */
    private String nextPoint() {
        if (value("kit") == 0) return equipment()
                ? "Claim tools, then Survival > Equipment for pressure gear."
                : "Supplies first. Equip your pressure helmet manually.";
        if (equipment() && !flagFull()) return "Equipment: claim once, choose helmet/suit, explicitly equip.";
        return switch (value("mission")) {
            case 0 -> "Earth console: -26,70,-22";
            case 1, 5 -> "Boarding pad: 0,70,6";
            case 2 -> "Ice survey: 32,67,12 / mine 8 sand + 2 ice";
            case 3 -> "Craft table + furnace after arrival; obtain 4 glass";
            case 4 -> "Habitat: 10,70,0 / closed door, table and lantern";
            // Mission 6 wording depends on which science features this world has, tested from most
            // to least complete.
            case 6 -> marsScience()
                    ? fieldScience() ? "Earth seven / Mars four: open Discoveries."
                            : "Earth seven / Mars three: open paged Discoveries."
                    : expansion() ? "Research north-east / South Commons: seven discoveries."
                    : campus() ? "Four Earth labs record four measured formulas."
                    : "Earth and Mars keep your buildings and equipment.";
            default -> "Linking the server's expedition state...";
        };
    }

    /**
     * Draws one unshadowed line cut to fit maxWidth; the width is floored at 8 so tiny or negative
     * widths still give a usable bound.
     */
    private void line(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color) {
        graphics.text(font, font.plainSubstrByWidth(text, Math.max(8, maxWidth)), x, y, color, false);
    }

    /**
     * Greedy word wrap at 12 pixels per line, returning the y below the last line. A word moves
     * down only when the current line is non-empty, so one word wider than maxWidth stays alone
     * and is cut by line. Example: text wrapping to three lines from y 100 draws at 100, 112, 124
     * and returns 136.
     */
    private int paragraph(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color) {
        String current = "";
        for (String word : text.split(" ")) {
            String next = current.isEmpty() ? word : current + " " + word;
            if (!current.isEmpty() && font.width(next) > maxWidth) {
                line(graphics, current, x, y, maxWidth, color);
                y += 12;
                current = word;
            } else current = next;
        }
        line(graphics, current, x, y, maxWidth, color);
        return y + 12;
    }

    /**
     * One-pixel horizontal divider in the LINE color.
     */
    private void rule(GuiGraphicsExtractor graphics, int x, int y, int width) {
        graphics.fill(x, y, x + width, y + 1, LINE);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Background, accent strip and header are drawn outside the scissor; the tab body below is
        // clipped to the panel interior minus its bottom 28 pixels.
        graphics.fill(0, 0, width, height, BG);
        graphics.fill(0, 0, 3, height, AMBER);
        ObservatoryIcons.draw(graphics, ObservatoryIcons.Kind.TELESCOPE, layout.left(), 9, 22, AMBER);
        line(graphics, "COMET DOCK / OBSERVATORY", layout.left() + 29, 11, layout.width() - 29, INK);
        line(graphics, layout.compact() ? "FIELD OPERATIONS" : campus()
                ? "MISSION CONTROL  /  EARTH + MARS  /  SCIENCE CITY" : "MISSION CONTROL  /  EARTH + MARS  /  EXPEDITION",
                layout.left() + 29, 24, layout.width() - 29, VIOLET);
        // Missing oxygen shows -- instead of -1/120.
        String oxygen = value("oxygen") < 0 ? "--" : value("oxygen") + "/120";
        String overview = location() + "  |  " + mode() + "  |  O2 " + oxygen;
        // The wide header swaps the discovery count for a journey notice whenever flight is
        // positive.
        if (!layout.compact()) overview += value("flight") > 0 ? "  |  JOURNEY ACTIVE" : "  |  DISCOVERIES " + count();
        line(graphics, overview, layout.left(), 35, layout.width(), MUTED);

        graphics.fill(layout.left(), layout.top(), layout.left() + layout.width(), layout.bottom(), SURFACE);
        graphics.outline(layout.left(), layout.top(), layout.width(), layout.bottom() - layout.top(), LINE);
        graphics.enableScissor(layout.left() + 1, layout.top() + 1,
                layout.left() + layout.width() - 1, layout.bottom() - 28);
        // Tab 4 or any other value falls to the journal, matching init's final else.
        if (tab == 0) control(graphics);
        else if (tab == 1) planets(graphics);
        else if (tab == 2) discoveries(graphics);
        else if (tab == 3) survival(graphics);
        else journal(graphics);
        graphics.disableScissor();

        // Status line priority: an empty snapshot means nothing has synced, not ready means the
        // world lacks its data, otherwise the last response. The error color is used for a notice
        // or whenever not ready, including the linking message.
        line(graphics, state.size() == 0 ? "Linking Observatory to your world..."
                : !ready() ? "COMET DOCK datapack unavailable. Your world has not been initialized."
                : response, layout.left(), height - 46, layout.width(),
                !responseError && ready() ? MUTED : ERROR);
        // Buttons are refreshed every frame so their enabled state follows the snapshot and the
        // action lock without waiting for a sync.
        refreshButtons();
        // super draws the widgets after the tab body, so buttons sit on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Short-form twin of nextPoint for the compact layout; keep both in step when missions change.
     */
    private String compactNextPoint() {
        if (value("kit") == 0) return equipment()
                ? "Claim tools; LIFE > Equipment for gear." : "Claim supplies; equip your helmet.";
        if (equipment() && !flagFull()) return "LIFE > Equipment: claim, choose, EQUIP.";
        return switch (value("mission")) {
            case 0 -> "Earth console: -26,70,-22";
            case 1, 5 -> "Boarding pad: 0,70,6";
            case 2 -> "Mine 8 sand + 2 ice at 32,67,12.";
            case 3 -> "Craft table + furnace: obtain 4 glass.";
            case 4 -> "Habitat 10,70,0: door shut; table; lantern.";
            case 6 -> campus() ? "SCI: browse available science labs." : "MAP: plan your next visit.";
            default -> "Linking expedition state...";
        };
    }

    /**
     * Wide layout: objective, hint and mission checklist on the left, the four foundation labs on
     * the right. Compact shows only the objective, hint, first four lab states and the count line.
     */
    private void control(GuiGraphicsExtractor graphics) {
        int left = layout.left() + 12, top = layout.top(), inner = layout.width() - 24;
        int mission = value("mission");
        // A kit value of 0 overrides the mission objective, the same priority nextLabel uses.
        String objective = value("kit") == 0 ? "Prepare your expedition"
                : mission >= 0 && mission < MISSIONS.length ? MISSIONS[mission] : "Awaiting mission control";
        if (layout.compact()) {
            line(graphics, "NEXT / " + objective, left, top + 9, inner, INK);
            line(graphics, compactNextPoint(), left, top + 25, inner, MUTED);
            // Four equal cells across the inner width; each state label gets the cell width minus
            // the icon space.
            int step = inner / 4;
            for (int index = 0; index < 4; index++) {
                int x = left + index * step;
                ObservatoryIcons.draw(graphics, LAB_ICONS[index], x, top + 44, 12, VIOLET);
                line(graphics, index + 1 + " " + (discovery(index) == 1 ? "DONE"
                        : discovery(index) == 0 ? "OPEN" : "--"), x + 16, top + 46, step - 17,
                        discovery(index) == 1 ? AMBER : MUTED);
            }
            line(graphics, campus() ? "LABS " + count()
                    + " / Research NE + Commons south" : "Science City labs unavailable in this world",
                    left, top + 64, inner, campus() ? AMBER : QUIET);
            return;
        }
        // split is the x offset of the column divider from the panel's left edge.
        int split = layout.split();
        int leftWidth = split - 24, rightX = layout.left() + split + 12, rightWidth = layout.width() - split - 24;
        graphics.fill(layout.left() + split, top + 10, layout.left() + split + 1, layout.bottom() - 33, LINE);

        line(graphics, "YOUR EXPEDITION", left, top + 12, leftWidth, AMBER);
        line(graphics, objective, left, top + 32, leftWidth, INK);
        paragraph(graphics, nextPoint(), left, top + 49, leftWidth, MUTED);
        rule(graphics, left, top + 82, leftWidth);
        for (int index = 0; index < MISSIONS.length; index++) {
            int y = top + 97 + index * 17;
            // Example: mission 3 marks rows 0 to 2 done and row 3 current; mission -1 leaves every
            // row plain with no current marker.
            boolean complete = mission >= 0 && index < mission;
            boolean current = index == mission;
            line(graphics, complete ? "+" : current ? ">" : "-", left, y, 12,
                    complete || current ? AMBER : QUIET);
            line(graphics, MISSIONS[index], left + 18, y, leftWidth - 65,
                    current ? INK : complete ? MUTED : QUIET);
            if (complete) line(graphics, "DONE", left + leftWidth - 30, y, 30, AMBER);
        }

        line(graphics, "DISCOVERIES  " + count(), rightX, top + 12, rightWidth, AMBER);
        // Only labs 0 to 3 are listed, 46 pixels apart; the last gets no rule beneath it.
        for (int index = 0; index < 4; index++) {
            int y = top + 39 + index * 46;
            ObservatoryIcons.draw(graphics, LAB_ICONS[index], rightX, y + 1, 17,
                    discovery(index) == 1 ? AMBER : VIOLET);
            line(graphics, LABS[index] + " / " + FORMULAS[index], rightX + 26, y, rightWidth - 26, INK);
            line(graphics, labState(index), rightX + 26, y + 14, rightWidth - 26,
                    discovery(index) == 1 ? AMBER : MUTED);
            if (index < 3) rule(graphics, rightX, y + 33, rightWidth);
        }
        // With the expansion, labs 4, 5 and 6 get a one-word state each, labelled SH, RS and WA as
        // written.
        line(graphics, expansion() ? "Commons: SH " + briefState(4)
                + " / RS " + briefState(5) + " / WA " + briefState(6)
                : campus() ? "Measured on Earth. Recorded per explorer." : "Original expedition active; campus pack absent.",
                rightX, layout.bottom() - 45, rightWidth, QUIET);
    }

    /**
     * Two equal panels, Earth left and Mars right; the wide layout ignores marsSelected, which
     * shows only on the planet buttons.
     */
    private void planets(GuiGraphicsExtractor graphics) {
        int left = layout.left() + 12, top = layout.top(), inner = layout.width() - 24;
        if (layout.compact()) {
            line(graphics, marsSelected ? "MARS / buildable frontier"
                    : campus() ? "EARTH / observatory and science campus" : "EARTH / observatory and home base",
                    left, top + 41, inner, INK);
            line(graphics, "Board at 0,70,6 / helmet required for Mars", left, top + 56, inner, MUTED);
            line(graphics, "Scripted countdown, ascent and transfer", left, top + 65, inner, VIOLET);
            return;
        }
        int panel = layout.width() / 2;
        for (int index = 0; index < 2; index++) {
            int x = layout.left() + index * panel + 12;
            int width = panel - 24;
            boolean mars = index == 1;
            ObservatoryIcons.draw(graphics, ObservatoryIcons.Kind.PLANET,
                    x + width - 76, top + 50, 66, mars ? VIOLET : AMBER);
            line(graphics, mars ? "FRONTIER / SHELTER" : "HOME / BREATHABLE", x, top + 51, width - 84, AMBER);
            paragraph(graphics, mars ? "Local samples, fabrication and your registered habitat."
                    : expansion() ? "Seven labs: Research north-east and South Commons. Choose Discoveries for exact local waypoints."
                    : campus() ? "Earth observation, supplies and four local science labs."
                    : "Earth observation, supplies and your expedition home base.", x, top + 71, width - 90, INK);
            rule(graphics, x, top + 131, width);
            line(graphics, mars ? "Ice survey: 32,67,12" : "Functional console: -26,70,-22", x, top + 146, width, MUTED);
            line(graphics, mars ? "Registered habitat: 10,70,0" : "Boarding pad: 0,70,6", x, top + 163, width, MUTED);
            paragraph(graphics, mars ? "Equip the pressure helmet; plan oxygen outside a closed refuge."
                    : "Return with your buildings and mission record preserved.", x, top + 184, width, MUTED);
        }
        graphics.fill(layout.left() + panel, top + 40, layout.left() + panel + 1, layout.bottom() - 34, LINE);
        line(graphics, "VISIBLE CRAFT / static rocket structure    ROUTE / scripted player ascent",
                left, layout.bottom() - 45, inner, VIOLET);
    }

    private void discoveries(GuiGraphicsExtractor graphics) {
        // The detail column sits right of the lab tile list in the wide layout and fills the panel
        // in compact.
        int top = layout.top(), x = layout.left() + (layout.compact() ? 12 : layout.scienceListWidth() + 12);
        int width = layout.compact() ? layout.width() - 24 : layout.width() - layout.scienceListWidth() - 24;
        if (layout.compact()) {
            // Foundation and field labs show their state, expansion and Mars labs their phase
            // progress; the 11 in the counter is fixed text.
            line(graphics, selectedLab + 1 + "/11 " + LABS[selectedLab] + " / "
                    + (!ObservatoryCatalog.expansionLab(selectedLab)
                    && !ObservatoryCatalog.marsLab(selectedLab) ? labState(selectedLab) : phase()),
                    x, top + 41, width, discovery(selectedLab) == 1 ? AMBER : INK);
            line(graphics, (ObservatoryCatalog.fieldLab(selectedLab) ? "Field datum: "
                    : ObservatoryCatalog.marsLab(selectedLab) ? "Mars console: " : "Earth console: ")
                    + LAB_POINTS[selectedLab], x, top + 55, width, MUTED);
            // Compact task hints by lab index; labs 4, 5 and 6 share the default.
            String task = switch (selectedLab) {
                case 0 -> "Walk fixed gates x52.5 to 76.5; 24 blocks.";
                case 1 -> "Build the complete 2 x 2 x 2 copper sample.";
                case 2 -> "Start in daylight; stay nearby for 10 seconds.";
                case 3 -> "Place iron at 116,70,-96; assumed mass 10 kg.";
                case 7 -> "Arm empty furnace, load6 sand CHECK, then fuel.";
                case 8 -> "Use normal iron pick; CHECK each water/bucket step.";
                case 9 -> "Inspect, remove glass plug, inspect, repair.";
                case 10 -> "20 grounded ticks; FIELD NOTES has the route.";
                default -> "Stay within 18 blocks; LAB NOTES has build steps.";
            };
            // An unavailable lab replaces the hint with a notice that its controls are disabled,
            // matching scienceActive.
            line(graphics, labAvailable(selectedLab) ? task
                    : ObservatoryCatalog.expansionLab(selectedLab) ? "Expansion required here; controls disabled."
                    : "Science City datapack required; controls disabled.", x, top + 65, width,
                    labAvailable(selectedLab) ? VIOLET : QUIET);
            return;
        }
        graphics.fill(layout.left() + layout.scienceListWidth(), top + 10,
                layout.left() + layout.scienceListWidth() + 1, layout.bottom() - 33, LINE);
        ObservatoryIcons.draw(graphics, LAB_ICONS[selectedLab], x, top + 12, 20, AMBER);
        line(graphics, selectedLab + 1 + "/11 " + LABS[selectedLab].toUpperCase() + " LAB", x + 29, top + 13, width - 29, INK);
        line(graphics, labState(selectedLab), x, top + 43, width,
                discovery(selectedLab) == 1 ? AMBER : VIOLET);
        line(graphics, FORMULAS[selectedLab] + (!ObservatoryCatalog.expansionLab(selectedLab)
                && !ObservatoryCatalog.marsLab(selectedLab) ? "" : " / " + phase()), x, top + 64, width, AMBER);
        rule(graphics, x, top + 82, width);

        int y = top + 96;
        // Field labs get fixed notes and return here, skipping the availability warning at the
        // bottom.
        if (ObservatoryCatalog.fieldLab(selectedLab)) {
            String[] notes = {"Datum -> lower -> upper -> same datum.",
                    "Each area: radius 0.4, grounded for 20 ticks.", "CHECK records actual server coordinates.",
                    "Open FIELD NOTES for route and saved results.", "Game blocks, not real Mars surveying precision."};
            for (String note : notes) { line(graphics, note, x, y, width, MUTED); y += 18; }
            return;
        }
        // Facts per lab index; the default covers every index without its own case.
        String[] facts = switch (selectedLab) {
            case 0 -> new String[]{"Research north-east / START52,70,-48",
                    "Fixed timing gates x52.5 to 76.5:24 blocks.",
                    "Walk the marked corridor within30 game-seconds.",
                    "Actual server ticks measure course blocks/game-second.",
                    "START & WALK closes this screen so you can move."};
            case 1 -> new String[]{"CONSOLE 112,70,-48",
                    "Place copper at x116..117, y70..71, z-48..-47.",
                    "Eight complete cubes are checked, including every upper block.",
                    "Model: 1m3 per block, copper 8,960kg/m3; 8m3 = 71,680kg.",
                    "The mass is an explicit model, not a native block property."};
            case 2 -> new String[]{"CONSOLE 64,70,-92   DETECTOR 64,70,-96",
                    "Start in daylight; remain within eight blocks for ten seconds.",
                    "Native daylight signal: 0..15. Illustrative 10W per level.",
                    "The lab integrates the sampled model power over server time.",
                    "Keep the detector exposed to the sky; no power grid is simulated."};
            case 3 -> new String[]{"CONSOLE 112,70,-96   IRON SAMPLE 116,70,-96",
                    "Place an iron block on the sample pedestal before checking.",
                    "Assumed model payload: 10kg. Earth g=9.81; Mars g=3.71.",
                    "Model weight: Earth 98.1N / Mars 37.1N.",
                    "The comparison records W=mg; Minecraft gravity is unchanged."};
            case 4 -> new String[]{"South Commons / CONSOLE -78,70,91",
                    "Cap x-79..-77,z102..104,y74: nine blocks.",
                    "Glass -> stone -> glass; settle 40 ticks after changes.", "Native signal only; no calibrated optical units.",
                    "Supply -85,70,93 / stay within 18 blocks of lab.",
                    discovery(selectedLab) == 1 ? "Saved glass/covered/restored: "
                    + metric("ax_lopen") + " / " + metric("ax_lcover") + " / " + metric("ax_lback")
                    : "Complete all three phases to retain your results."};
            case 5 -> new String[]{"South Commons / CONSOLE -42,70,91",
                    "Build 15 dust: x-50..-36,y70,z102; check all-off.",
                    "Add source redstone block at -51,70,102; then remove it.",
                    "Settle 20 ticks before checks. Levels are not volts/Ohms law.",
                    "Supply -49,70,93 / stay within 18 blocks of lab.",
                    discovery(selectedLab) == 1 ? "Saved input/output/drop: "
                    + metric("ax_cin") + " / " + metric("ax_cout") + " / " + metric("ax_cdrop")
                    : "Complete off/on/off phases to retain your results."};
            case 6 -> new String[]{"South Commons / CONSOLE -12,70,91",
                    "Use supply bottles between cauldrons at y70,z102.",
                    "Source x-17; destination x-10. Check 3/0,2/1,1/2,0/3.",
                    "Native cauldron units are not calibrated litres.", "Supply -21,70,93 / stay within 18 blocks of lab.",
                    discovery(selectedLab) == 1 ? "Saved transferred/total: "
                    + metric("ax_wmove") + " / " + metric("ax_wsum") : "Complete all four checks to retain your results."};
            case 7 -> new String[]{"Mars M03 / CONSOLE -31,70,-48",
                    "Supply chest -37,70,-49 / furnace -35,70,-60.", "Arm empty furnace. Load6 red sand; CHECK before fuel.",
                    "Add coal; wait for6 output glass and CHECK before taking.",
                    "Collect; place4 full glass x-31..-28,y71,z-62; CHECK.",
                    "6-4=2 is recipe budget, not measured inventory or chemistry.",
                    "Five online game-minutes total; completed checks preview only."};
            case 8 -> new String[]{"Mars M04 / CONSOLE 39,70,-48",
                    "Supply46,70,-49; cup35,69,-60; cauldron42,70,-60.",
                    "CHECK ice + empty cauldron. Break with normal iron pick.",
                    "Silk Touch preserves ice and cannot make the source.",
                    "CHECK source; bucket it and CHECK; fill cauldron and CHECK.",
                    "Native fill units3; not litres, potable water or oxygen.",
                    "Heated-cell climate is a game surrogate; not Mars outdoors."};
            default -> new String[]{"Mars M05 / CONSOLE 39,70,-86",
                    "Supply47,70,-86 / diagnostic plug39,71,-96.", "CHECK intact cell; remove designated full glass plug; CHECK.",
                    "Replace plug; CHECK every boundary cell restored.",
                    "Binary model1 ->0 ->1; not measured pressure or gas leakage.",
                    "Standalone test box does not open the occupied room shell.",
                    "Your full gear and actual room closure remain separate."};
        };
        // Each fact wraps, then 6 extra pixels separate it from the next.
        for (String fact : facts) y = paragraph(graphics, fact, x, y, width, MUTED) + 6;
        // Availability warning at the panel bottom, reached only for non-field labs.
        if (!labAvailable(selectedLab)) line(graphics, "Unavailable here. Use its matching campus/expansion world.",
                x, layout.bottom() - 45, width, ERROR);
    }

    /**
     * Oxygen bar and mode rates on the left, shelter rules on the right; wording switches on
     * whether the equipment feature exists.
     */
    private void survival(GuiGraphicsExtractor graphics) {
        int left = layout.left() + 12, top = layout.top(), inner = layout.width() - 24;
        if (layout.compact()) {
            line(graphics, "OXYGEN " + (value("oxygen") < 0 ? "--" : value("oxygen") + " / 120 units"),
                    left, top + 42, inner, AMBER);
            line(graphics, equipment()
                    ? flagFull() ? "Full gear worn / suited O2 by mode." : "Full gear required outside in EVERY mode."
                    : value("mode") == 0 ? "Discovery refills; explore with support."
                    : value("mode") == 2 ? "2 units/s; 4 without the pressure helmet." : "Expedition uses 1 unit per second outside.",
                    left, top + 55, inner, INK);
            line(graphics, equipment()
                    ? "OPEN EQUIPMENT: choose, then explicitly equip."
                    : "Close the refuge or registered habitat door.", left, top + 65, inner, MUTED);
            return;
        }
        int split = layout.split(), rightX = layout.left() + split + 12, rightWidth = layout.width() - split - 24,
                leftWidth = split - 24;
        line(graphics, "LIFE SUPPORT / " + mode(), left, top + 51, leftWidth, AMBER);
        // maximum clamps oxygen to 0..120 for the bar: 60 on a 240-pixel column fills 120 pixels,
        // 150 fills it all, and a missing value (-1) draws only the empty track.
        int oxygen = value("oxygen"), maximum = Math.max(0, Math.min(120, oxygen));
        graphics.fill(left, top + 72, left + leftWidth, top + 81, LINE);
        if (oxygen >= 0) graphics.fill(left, top + 72, left + leftWidth * maximum / 120, top + 81, AMBER);
        line(graphics, oxygen >= 0 ? oxygen + " / 120 abstract oxygen units" : "Awaiting oxygen status",
                left, top + 90, leftWidth, INK);
        line(graphics, (equipment() ? "Discovery     suited automatic refill"
                : "Discovery     automatic refill"), left, top + 118, leftWidth, MUTED);
        line(graphics, "Expedition    1 unit / second", left, top + 136, leftWidth, MUTED);
        line(graphics, "Survival      2 units / second", left, top + 154, leftWidth, MUTED);
        line(graphics, equipment() ? "Missing piece: prompt safe return / all modes"
                : "No helmet     4 units / second in Survival", left, top + 172, leftWidth, MUTED);
        paragraph(graphics, "Warnings begin at 40. Empty reserves attempt safe Earth extraction; blocked recovery refills in place.",
                left, top + 199, leftWidth, VIOLET);

        ObservatoryIcons.draw(graphics, ObservatoryIcons.Kind.HABITAT, rightX, top + 50, 22, AMBER);
        line(graphics, "CHECKED SHELTER", rightX + 29, top + 54, rightWidth - 29, INK);
        // Each paragraph returns the y below its last line; 12 more pixels separate the blocks.
        int y = paragraph(graphics, equipment()
                ? "The old refuge, registered habitat and seven authored chambers protect only with their actual complete shell and closed doors. Streets require full gear."
                : "The starter refuge and registered Mars habitat refill oxygen when their complete shell and door are sealed.",
                rightX, top + 86, rightWidth, MUTED) + 12;
        y = paragraph(graphics, "Habitat 10,70,0: floor69, walls70..72, roof73. Closed iron door10,70,-2; table9,70,0; lantern10,72,0.",
                rightX, y, rightWidth, MUTED) + 12;
        paragraph(graphics, equipment()
                ? "Equipment has independent helmet/suit choices and explicit EQUIP. Missing gear outdoors returns safely; emergency Earth works anywhere on Mars."
                : "This explicit blueprint has model life support. Kit supplies are claimed once; equip your helmet manually.",
                rightX, y, rightWidth, VIOLET);
    }

    /**
     * Waypoints and build notes on the left; the right column lists the labs on the selected lab's
     * page with their record state.
     */
    private void journal(GuiGraphicsExtractor graphics) {
        int left = layout.left() + 12, top = layout.top(), inner = layout.width() - 24;
        if (layout.compact()) {
            line(graphics, "FIELD JOURNAL / current world record", left, top + 12, inner, AMBER);
            line(graphics, "Earth console -26,70,-22 / boarding 0,70,6", left, top + 30, inner, MUTED);
            line(graphics, "Mars habitat 10,70,0 / ice32,67,12", left, top + 46, inner, MUTED);
            line(graphics, "Discoveries " + count() + " / notes open in chat", left, top + 64, inner, VIOLET);
            return;
        }
        int split = layout.split(), leftWidth = split - 24, rightX = layout.left() + split + 12,
                rightWidth = layout.width() - split - 24;
        line(graphics, "EXPEDITION WAYPOINTS", left, top + 13, leftWidth, AMBER);
        String[] sites = {"Earth observation   -26,70,-22", "Rocket boarding      0,70,6",
                "Mars ice survey      32,67,12", "Mars iron survey     35,67,12", "Registered habitat   10,70,0"};
        for (int index = 0; index < sites.length; index++) {
            line(graphics, sites[index], left, top + 39 + index * 20, leftWidth, MUTED);
        }
        rule(graphics, left, top + 151, leftWidth);
        paragraph(graphics, "Craft a table and furnace after arrival, obtain four glass, then build the marked sealed shell. Stored glass counts; local smelting is one useful route.",
                left, top + 166, leftWidth, INK);

        // Follows the page of the selected lab, so paging in Discoveries changes this list too.
        int page = ObservatoryCatalog.page(selectedLab), first = ObservatoryCatalog.firstOnPage(page);
        line(graphics, "RECORD " + count() + " / PAGE " + (page + 1) + "/" + ObservatoryCatalog.pageCount(),
                rightX, top + 13, rightWidth, AMBER);
        // Entries sit 42 pixels apart; recorded labs show their point text, others their
        // availability state.
        for (int index = 0; index < ObservatoryCatalog.visibleOnPage(page); index++) {
            int lab = first + index;
            int y = top + 39 + index * 42;
            line(graphics, LABS[lab] + " / " + FORMULAS[lab], rightX, y, rightWidth, INK);
            line(graphics, discovery(lab) == 1 ? "RECORDED   " + LAB_POINTS[lab] : labState(lab),
                    rightX, y + 14, rightWidth, discovery(lab) == 1 ? AMBER : QUIET);
        }
        line(graphics, "Discoveries PREVIOUS/NEXT changes pages.", rightX, layout.bottom() - 55, rightWidth, VIOLET);
        line(graphics, "Records persist with your explorer.", rightX, layout.bottom() - 42, rightWidth, VIOLET);
    }

    /**
     * Button whose enabled state, selection and label come from suppliers re-evaluated against the
     * snapshot; as an inner class it reads the screen's selectedLab and layout directly.
     */
    private final class ObservatoryButton extends Button {
        private final String id;
        private final Supplier<String> label;
        private final ObservatoryIcons.Kind icon;
        private final BooleanSupplier enabled;
        private final BooleanSupplier selected;
        /**
         * Lab index for lab tiles, -1 for every other button; it switches narration and drawing to
         * lab details.
         */
        private final int lab;

        ObservatoryButton(String id, ObservatoryLayout.Rect rect, Supplier<String> label,
                ObservatoryIcons.Kind icon, Runnable action, BooleanSupplier enabled,
                BooleanSupplier selected, int lab) {
            // The initial message is read once here; the refresh call at the end of construction
            // overwrites it.
            super(rect.x(), rect.y(), rect.width(), rect.height(), Component.literal(label.get()),
                    button -> action.run(), DEFAULT_NARRATION);
            this.id = id;
            this.label = label;
            this.icon = icon;
            this.enabled = enabled;
            this.selected = selected;
            this.lab = lab;
            refresh();
        }

        /**
         * Sets active from the enabled supplier and rebuilds the message used for narration. Lab
         * tiles narrate name, formula and state; tabs narrate the full caption even in compact
         * mode; the page arrows add the selected lab and its position, so the fourth lab reads 4
         * of 11.
         */
        void refresh() {
            active = enabled.getAsBoolean();
            String detail = lab >= 0 ? LABS[lab] + ": " + FORMULAS[lab]
                    + ". " + labState(lab) : label.get();
            // Example: id tab-3 yields substring 3, so the message becomes TABS[3] even while the
            // drawn label is the short caption.
            if (id.startsWith("tab-")) detail = TABS[Integer.parseInt(id.substring(4))];
            if (id.equals("lab-prev") || id.equals("lab-next")) detail = label.get()
                    + (layout.compact() ? " lab. " : " lab page. ")
                    + "Selected " + LABS[selectedLab] + ", "
                    + (selectedLab + 1) + " of " + LABS.length + '.';
            setMessage(Component.literal(detail));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            int x = getX(), y = getY(), buttonWidth = getWidth(), buttonHeight = getHeight();
            // Hover or focus outranks selection for the outline color; selection alone adds a
            // two-pixel amber bar along the bottom.
            boolean chosen = selected.getAsBoolean();
            graphics.fill(x, y, x + buttonWidth, y + buttonHeight, isHoveredOrFocused() ? RAISED : SURFACE);
            graphics.outline(x, y, buttonWidth, buttonHeight,
                    isHoveredOrFocused() ? INK : chosen ? AMBER : LINE);
            if (chosen) graphics.fill(x + 1, y + buttonHeight - 3, x + buttonWidth - 1, y + buttonHeight - 1, AMBER);
            if (isHoveredOrFocused()) graphics.outline(x + 2, y + 2, buttonWidth - 4, buttonHeight - 4, AMBER);
            // The science action button always shows the selected lab's icon, since its stored
            // icon was fixed when init last ran.
            ObservatoryIcons.Kind iconKind = id.equals("science-action")
                    ? LAB_ICONS[selectedLab] : icon;
            // Buttons narrower than 80 pixels get a 12-pixel icon and a 4-pixel gap, wider ones 16
            // and 8; without an icon the text starts 7 pixels in.
            int iconSize = buttonWidth < 80 ? 12 : 16;
            int iconOffset = iconKind == null ? 0 : iconSize + (buttonWidth < 80 ? 4 : 8);
            if (iconKind != null) ObservatoryIcons.draw(graphics, iconKind, x + 7, y + (buttonHeight - iconSize) / 2,
                    iconSize, !active ? QUIET : chosen ? AMBER : VIOLET);
            int textX = x + 7 + iconOffset, textWidth = buttonWidth - 14 - iconOffset;
            // Lab tiles put the name near the top to leave room for a second line at y+23; other
            // buttons center one 8-pixel line.
            line(graphics, label.get(), textX, y + (lab >= 0 ? 8 : (buttonHeight - 8) / 2),
                    textWidth, active ? INK : QUIET);
            // Second line for lab tiles: recorded, the formula when not yet recorded, or
            // UNAVAILABLE when the flag is unknown or missing.
            if (lab >= 0) line(graphics, discovery(lab) == 1 ? "RECORDED" : discovery(lab) == 0
                    ? FORMULAS[lab] : "UNAVAILABLE", textX, y + 23, textWidth,
                    discovery(lab) == 1 ? AMBER : MUTED);
        }
    }

    /**
     * Fills an 11-entry array by applying the selector to catalog labs 0 to 10; it runs during
     * static initialization, so the catalog must be usable before this class is first used.
     */
    private static String[] labels(Function<ObservatoryCatalog.Lab, String> selector) {
        String[] values = new String[ObservatoryCatalog.COUNT];
        for (int index = 0; index < values.length; index++)
            values[index] = selector.apply(ObservatoryCatalog.lab(index));
        return values;
    }
}
