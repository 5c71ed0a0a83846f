/*
 * Shows a non-pausing, paginated field guide built from the expedition status JSON returned by
 * ObservatoryScreen.currentState(). Topics come from the chosen planet and six status flags, are
 * cached under a bitmask key, and the selected topic's body is word-wrapped to the panel width and
 * cut into pages of `rows` lines. init() lays out the panel and creates GuideButtons whose label,
 * visibility, enablement and underline are suppliers, re-read by refresh() whenever synced() runs
 * after a state change. Focus changes are deferred: actions record a button id and tick() re-syncs
 * and applies it. Every 200 ticks, and on close, it sends ObservatoryNetwork.Action(0) when that
 * payload can be sent.
 */
package studio.fendavel;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Compact, paginated field instructions derived from the expedition status. */
public final class ExpeditionGuideScreen extends Screen {
    /**
     * Opaque ARGB colours: BG fills the whole screen, SURFACE is an idle button and RAISED is a
     * button that is active and hovered or focused.
     */
    private static final int BG=0xFF121013, SURFACE=0xFF211C22, RAISED=0xFF2D252C;
    /**
     * INK is enabled label text and the active outer outline, MUTED is disabled labels, body lines
     * and the status line, AMBER is headings, the active inner ring and the selection bar, and
     * LINE is idle outlines.
     */
    private static final int INK=0xFFF1E8D8, MUTED=0xFFC4B6A4, AMBER=0xFFEDB45E, LINE=0xFF51434B;

    /**
     * key is the stable id stored in `selected` and matched by topic(); title appears in index
     * buttons and the heading; body is wrapped by lines(), where each '\n' starts a new paragraph.
     */
    private record Topic(String key, String title, String body) {}

    /**
     * Position i in this array sets bit 1<<(i+1) in contentKey(), so the six flags use bits 1 to 6
     * and bit 0 stays free for the planet.
     */
    private static final String[] FEATURE_KEYS={"ready","equipment_available","campus_available",
            "expansion_available","mars_available","field_available"};
    /**
     * Screen restored by onClose(), which then asks it to focus its field-guide control.
     */
    private final ObservatoryScreen parent;
    /**
     * Every GuideButton from the latest init(), in creation order; synced() refreshes them all and
     * availableFocus() searches them by id.
     */
    private final List<GuideButton> buttons=new ArrayList<>();
    private GuideButton earthButton, marsButton;
    /**
     * planet is 0 for Earth and 1 for Mars; page indexes the wrapped body and indexPage the topic
     * list; rows is lines per reading page and indexRows topic buttons per contents page; ticks
     * counts tick() calls for the periodic status request.
     */
    private int left, top, span, panelHeight, navY, rows, indexRows, planet, page, indexPage, ticks;
    /**
     * An empty `selected` means the contents view is shown; an empty `pendingFocus` means no focus
     * move is waiting.
     */
    private String selected="", pendingFocus="";
    /**
     * Wrap cache keys: wrappedDocument starts null and lines() never passes null, so the first
     * call always wraps.
     */
    private String wrappedDocument;
    private int wrappedSpan=-1;
    private List<String> wrappedLines=List.of();
    /**
     * -1 never equals a contentKey() result, which lies between 0 and 127, so the first topics()
     * call always builds the list.
     */
    private int topicMask=-1;
    private List<Topic> topicCache=List.of();

    public ExpeditionGuideScreen(ObservatoryScreen parent){
        super(Component.literal("COMET DOCK Field Guide"));
        this.parent=parent;
        // Mars is preselected only when the status has "dimension" set to exactly "astro:mars"; a
        // missing key or any other value opens on Earth.
        planet=state().has("dimension") && state().get("dimension").getAsString().equals("astro:mars") ? 1 : 0;
    }

    /**
     * Read fresh on every call, so flags and oxygen always reflect the latest status the parent
     * holds.
     */
    private static JsonObject state(){return ObservatoryScreen.currentState();}
    /**
     * A missing key counts as false; a present key is read as a JSON boolean.
     */
    private static boolean flag(String key){return state().has(key)&&state().get(key).getAsBoolean();}
    /**
     * Shows "--" until the status carries an "oxygen" value, otherwise the value read as an
     * integer.
     */
    private static String oxygen(){return state().has("oxygen")?Integer.toString(state().get("oxygen").getAsInt()):"--";}
    /**
     * Status line shown under the header and appended to narration. The gear word is picked in
     * priority order: not ready gives STATUS PENDING, ready without equipment gives LEGACY STATUS,
     * and only then does worn_full choose FULL KIT or GEAR INCOMPLETE.
     */
    private static String live(){
        String gear=!flag("ready")?"STATUS PENDING"
                :!flag("equipment_available")?"LEGACY STATUS"
                :flag("worn_full")?"FULL KIT":"GEAR INCOMPLETE";
        return "O2 "+oxygen()+" | "+gear+" | TIME CONTINUES";
    }

    /**
     * Shared body of the EQUIPMENT / OXYGEN topic on every branch; equipment_available picks the
     * short fallback or the full procedure.
     */
    private static String equipmentText(){
        if(!flag("equipment_available")){
            return "Four-piece Equipment is unavailable in this world. Follow the current CONTROL objective and"
                +" SURVIVAL starter-kit / helmet instructions. This reader never grants or equips items.";
        }
        return "J > SURVIVAL > OPEN EQUIPMENT. Starter tools and the pressure kit are separate claims.\n"
            +"KIT / SAFETY: keep four inventory slots empty, then claim the four-piece kit once. Choose a"
            +" helmet colour and EQUIP OWNED HELMET; choose a suit colour and EQUIP OWNED THREE-PIECE SUIT."
            +" Remove foreign worn armour yourself.\n"
            +"Check all four genuine pieces actually worn: helmet, chest, leggings, boots. Saved colours or"
            +" ordinary iron armour are not protection.\n"
            +"Full genuine gear is required outdoors on Mars in every mode. Only a live-validated closed"
            +" registered core is safe inside. Discovery refills suited oxygen; Expedition uses 1 and"
            +" Survival 2 game units/second outdoors.\n"
            +"Time and oxygen continue in this non-pausing reader. Use a checked closed refuge for long"
            +" reading; reserve is a game counter, not real air volume.";
    }

    /**
     * The stranded-on-Mars paragraph is added only when equipment_available is set; its leading
     * '\n' makes it a separate wrapped paragraph.
     */
    private static String returnText(){
        String text="Normal Mars return pad: 0,70,6. J > PLANETS > Earth > RETURN TO EARTH. You do not"
            +" need every science lab or the original expedition completed.\n"
            +"If a supported landing is loading, wait briefly then retry the same normal menu action. A"
            +" blocked landing is different: preserve its floor and clear space.\n"
            +"Travel is scripted countdown/player transfer. Rockets are static models, not piloted vehicles.";
        if(flag("equipment_available"))
            text+="\nIf stranded on Mars: Equipment > KIT / SAFETY > EMERGENCY EARTH, without a pad or worn"
                +" gear. It checks clear supported destinations; if Earth sites are blocked, recovery may"
                +" remain on Mars. Read the result, then equip genuine gear before EVA.";
        return text;
    }

    // Bit 0 is the planet; each following bit tracks one advertised feature flag.
    private int contentKey(){
        // Bit values are ready 2, equipment 4, campus 8, expansion 16, mars 32 and field 64. For
        // example, Mars (1) with ready and mars_available gives 1|2|32 = 35.
        int key=planet, bit=2;
        for(String feature:FEATURE_KEYS){
            if(flag(feature)) key|=bit;
            bit<<=1;
        }
        return key;
    }

    /**
     * buildTopics() reads only the planet and the six FEATURE_KEYS flags, so the list is rebuilt
     * only when that key changes; status fields such as oxygen or worn_full do not trigger a
     * rebuild.
     */
    private List<Topic> topics(){
        int key=contentKey();
        if(key!=topicMask){
            // List.copyOf keeps the cached list unmodifiable, so callers cannot change it between
            // rebuilds.
            topicCache=List.copyOf(buildTopics());
            topicMask=key;
        }
        return topicCache;
    }

    /**
     * Produces the ordered topic list that the contents buttons index into. There are four
     * outcomes: waiting, Earth, limited Mars or the full Mars directory, with the field-survey
     * topic possible only on the last two.
     */
    private List<Topic> buildTopics(){
        List<Topic> out=new ArrayList<>();
        // Before status is ready there is a single placeholder topic on either planet, and the
        // early return skips every other flag check.
        if(!flag("ready")){
            out.add(new Topic("waiting", "WAITING FOR WORLD STATUS", "Waiting for the server's feature and expedition state. The guide will list only supported activities after status arrives. No action here changes the world. BACK TO JOURNAL returns to Mission Control."));
            return out;
        }
        // The Earth list always has departure, equipment and return; the campus topics go between
        // them, so return stays last.
        if(planet==0){
            out.add(new Topic("departure","FIRST EARTH DEPARTURE","Mission Control opens with J. Claim starter tools; prepare the equipment that this world exposes in SURVIVAL.\nFunctional Earth observation console: -26,70,-22. CONTROL > ACTIVATE EARTH CONSOLE, following your current objective.\nBoarding pad: 0,70,6. PLANETS > Mars > LAUNCH TO MARS. Read any refusal/countdown.\n"
                +(flag("equipment_available")?"Equip the complete genuine four-piece set before Mars departure. ":"")+"Loading landing? Wait briefly and retry the normal menu action. These coordinates are wayfinding references, not teleport buttons or a newly tested walk."));
            out.add(new Topic("equipment","EQUIPMENT / OXYGEN",equipmentText()));
            // The Commons topic is nested under campus_available, so it needs both
            // campus_available and expansion_available.
            if(flag("campus_available")){
                out.add(new Topic("earth-science","EARTH / FOUR RESEARCH LABS","J > DISCOVERIES lists the available measured activities.\nMotion: 52,70,-48. Density: 112,70,-48. Energy: 64,70,-92. Gravity: 112,70,-96.\nSelect a lab, read its live prerequisites and use its named CHECK/start action near the apparatus. SCIENCE NOTES still prints the original chat journal.\nOther campus buildings can be reference/display spaces or ordinary Minecraft furniture, not separate quests.\nO1's architectural telescope is a MODEL/reference. The functional original Earth observation console remains -26,70,-22, not the old O1 sign's location."));
                if(flag("expansion_available"))
                    out.add(new Topic("commons","SOUTH COMMONS / THREE LABS","J > DISCOVERIES: Light shielding at -78,70,91; Redstone signal at -42,70,91; Water transfer at -12,70,91.\nUse the named CHECK / ADVANCE phases and native apparatus. The displayed formulas and recorded outcomes are game observations, not real-world instrument calibration.\nThree Commons labs supplement the four Research labs. No extra quest is implied by every nearby building."));
            }
            out.add(new Topic("return","RETURN / RECOVERY",returnText()));
            return out;
        }
        // Without mars_available, Mars shows only the legacy reference, equipment and return
        // topics; the field-survey check below still runs.
        if(!flag("mars_available")){
            out.add(new Topic("legacy-mars","ORIGINAL MARS / CURRENT WORLD","The settlement directory and three staged Mars labs are unavailable in this world. This guide does not present M01-M12 or their apparatus as installed.\nUse CONTROL's current original expedition objective and the existing JOURNAL waypoints. Original refuge reference: 0,70,0; normal return pad: 0,70,6. Follow the live SURVIVAL equipment/status instructions."));
            out.add(new Topic("equipment","EQUIPMENT / OXYGEN",equipmentText()));
            out.add(new Topic("return","RETURN / RECOVERY",returnText()));
        } else {
        // Full directory order: orientation, equipment, return, M01 to M12, then the lab order and
        // the three staged lab topics. Each bounded-core building changes its door-release line on
        // equipment_available.
        out.add(new Topic("mars-start","MARS / BEFORE YOU EXPLORE","Authored reference only: edited saves may differ. Module status does not inspect every building.\nOriginal refuge reference: 0,70,0. Suggested first visits: M01 Equipment Exchange, M03 Materials Works, then the return pad 0,70,6. This is a visit order, not a certified walking route.\nEquipment controls exist only when advertised by live SURVIVAL status; this guide cannot grant missing equipment.\nSeven registered bounded cores are inside M01,M03,M04,M05,M06,M07,M08. Only their intact checked interiors are safe; not whole building footprints, terraces or streets. An open pressure door invalidates the chamber.\nKeep your genuine full set worn for EVA. Inside release uses the listed inside button. A DOOR RELEASE menu is described only when Equipment is available; it requires full genuine gear within 3 blocks of its reference. Outside entry is not suit-gated.\nOther rooms, panels, samples, chairs and models are DISPLAY/reference unless a real activity is listed. No medical/radio/botany automation, oxygen machine, seated furniture or new room quest is implied. Supplies are finite; progress does not reset them."));
        out.add(new Topic("equipment","EQUIPMENT / OXYGEN",equipmentText()));
        out.add(new Topic("return","RETURN / RECOVERY",returnText()));
        out.add(new Topic("m01","M01 / Arrival and Equipment Exchange","Suit fitting, arrival briefing and pressure-equipment orientation.\nApproach 3, 70, -18.\n"
            +"BOUNDED CORE: only its intact registered chamber is safe. Open door invalidates it; read live safety status.\n"
            +"Door 3, 70, -21; outside button 4, 71, -20.\nInside button 4, 71, -22."
            +(flag("equipment_available")?"\nEquipment > KIT / SAFETY > DOOR RELEASE: stand within 3 blocks of 3.5, 70, -23.5, with the full genuine kit.":"\nEquipment controls unavailable in current server state; follow live SURVIVAL status.")
            +"\n"+"Vanilla crafting, smithing and cartography worktables; ordinary empty storage. Actual pressure-kit claim/equip controls are in J  ->  Survival  ->  Equipment; this building does not automatically grant gear.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("m02","M02 / Meridian Mission Hall","Expedition planning, survey interpretation and control-mezzanine reference.\nApproach 3, 70, -44.\nEVA: no registered safe core here. Keep the full genuine set worn.\nVanilla worktables, cartography and ordinary empty storage.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("m03","M03 / Regolith Materials Works","Regolith Budget: staged Minecraft sand-to-glass recipe observations.\nApproach -31, 70, -44.\n"
            +"BOUNDED CORE: only its intact registered chamber is safe. Open door invalidates it; read live safety status.\n"
            +"Door -31, 70, -45; outside button -30, 71, -44.\nInside button -30, 71, -46."
            +(flag("equipment_available")?"\nEquipment > KIT / SAFETY > DOOR RELEASE: stand within 3 blocks of -30.5, 70, -47.5, with the full genuine kit.":"\nEquipment controls unavailable in current server state; follow live SURVIVAL status.")
            +"\n"+"Real furnace and finite supply chest; four full-glass target cells; vanilla worktables.\nReference displays and ordinary furniture; only named activities add discoveries.\nActivity: Regolith budget. See its separate activity topic."));
        out.add(new Topic("m04","M04 / Cryosphere Recovery Hall","Ice Recovery: staged water-source/bucket/cauldron observations.\nApproach 39, 70, -44.\n"
            +"BOUNDED CORE: only its intact registered chamber is safe. Open door invalidates it; read live safety status.\n"
            +"Door 39, 70, -46; outside button 40, 71, -45.\nInside button 40, 71, -47."
            +(flag("equipment_available")?"\nEquipment > KIT / SAFETY > DOOR RELEASE: stand within 3 blocks of 39.5, 70, -48.5, with the full genuine kit.":"\nEquipment controls unavailable in current server state; follow live SURVIVAL status.")
            +"\n"+"Native ice/water cup, bucket and cauldron; finite authored supply chest.\nReference displays and ordinary furniture; only named activities add discoveries.\nActivity: Ice recovery. See its separate activity topic."));
        out.add(new Topic("m05","M05 / Pressure Commissioning House","Habitat Commissioning: isolated fault-and-repair boundary test.\nApproach 39, 70, -82.\n"
            +"BOUNDED CORE: only its intact registered chamber is safe. Open door invalidates it; read live safety status.\n"
            +"Door 39, 70, -84; outside button 40, 71, -83.\nInside button 40, 71, -85."
            +(flag("equipment_available")?"\nEquipment > KIT / SAFETY > DOOR RELEASE: stand within 3 blocks of 39.5, 70, -86.5, with the full genuine kit.":"\nEquipment controls unavailable in current server state; follow live SURVIVAL status.")
            +"\n"+"Separate full-block diagnostic test box and glass plug; finite supply chest; vanilla worktables.\nReference displays and ordinary furniture; only named activities add discoveries.\nActivity: Cell commissioning. See its separate activity topic."));
        out.add(new Topic("m06","M06 / Ares Medical Lodge","Physiology/first-aid references and crew recovery; no treatment system.\nApproach -31, 70, -82.\n"
            +"BOUNDED CORE: only its intact registered chamber is safe. Open door invalidates it; read live safety status.\n"
            +"Door -31, 70, -84; outside button -30, 71, -83.\nInside button -30, 71, -85."
            +(flag("equipment_available")?"\nEquipment > KIT / SAFETY > DOOR RELEASE: stand within 3 blocks of -30.5, 70, -86.5, with the full genuine kit.":"\nEquipment controls unavailable in current server state; follow live SURVIVAL status.")
            +"\n"+"Ordinary empty storage; bounded registered recovery core when its actual shell/door checks pass.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("m07","M07 / Habitat Towers","Crew galley, dining, personal storage and upper reading spaces.\nApproach 3, 70, -82.\n"
            +"BOUNDED CORE: only its intact registered chamber is safe. Open door invalidates it; read live safety status.\n"
            +"Door 3, 70, -84; outside button 4, 71, -83.\nInside button 4, 71, -85."
            +(flag("equipment_available")?"\nEquipment > KIT / SAFETY > DOOR RELEASE: stand within 3 blocks of 3.5, 70, -86.5, with the full genuine kit.":"\nEquipment controls unavailable in current server state; follow live SURVIVAL status.")
            +"\n"+"Vanilla crafting and ordinary empty pantry/storage; bounded registered living core.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("m08","M08 / Botany Conservatory","Botany references and planted displays; no automated food/oxygen production.\nApproach -31, 70, -120.\n"
            +"BOUNDED CORE: only its intact registered chamber is safe. Open door invalidates it; read live safety status.\n"
            +"Door -31, 70, -122; outside button -30, 71, -121.\nInside button -30, 71, -123."
            +(flag("equipment_available")?"\nEquipment > KIT / SAFETY > DOOR RELEASE: stand within 3 blocks of -30.5, 70, -124.5, with the full genuine kit.":"\nEquipment controls unavailable in current server state; follow live SURVIVAL status.")
            +"\n"+"Reference/display stop; no bespoke botany or automatic system.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("m09","M09 / Expedition Records Archive","Expedition records and mineral interpretation; no additional bespoke quest.\nApproach 3, 70, -120.\nEVA: no registered safe core here. Keep the full genuine set worn.\nVanilla cartography/source worktables and ordinary empty storage.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("m10","M10 / Communications Lookout","Communications/horizon references plus the real Mars Field Survey endpoint measurements.\nApproach 39, 70, -120.\nEVA: no registered safe core here. Keep the full genuine set worn.\nVanilla worktables/cartography and actual LOWER/UPPER field-survey station areas.\nReference displays and ordinary furniture; only named activities add discoveries.\nActivity: Traverse profile. See the separate lab topic in this guide."));
        out.add(new Topic("m11","M11 / Surface Maintenance Hangar","Maintenance/cargo interpretation; no piloted rover, vehicle service or new repair simulation.\nApproach 30, 77, -29. Raised Y77 reference, not a ground-level button.\nEVA: no registered safe core here. Keep the full genuine set worn.\nVanilla workstations and ordinary empty parts/cargo storage.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("m12","M12 / Transit Commons","Visitor orientation, common room and reading; no bespoke mission.\nApproach -31, 70, -34.\nEVA: no registered safe core here. Keep the full genuine set worn.\nVanilla worktables/cartography and ordinary empty storage.\nReference displays and ordinary furniture; only named activities add discoveries."));
        out.add(new Topic("lab-order","MARS / LAB ORDER AND CHECKS","Three ordered activities: Regolith budget -> Ice recovery -> Cell commissioning. Field Survey is independent.\nFor staged labs: alive on Mars, not Spectator, no active flight, and within 18 blocks of the lab check centre. A live-validated sealed core OR all four genuine worn pieces is required.\nCHECK observes actual staged containers/blocks; it never performs the procedure or grants materials. About five online game minutes (6000 ticks at 20 TPS) per attempt.\nLeaving context, travel, death, timeout or reload clears unfinished steps only. Completed discoveries remain. Consumed supplies, placed blocks and inventory are not refunded or reset. Do not breach an occupied room shell."));
        out.add(new Topic("lab-regolith","Regolith budget","J  ->  DISCOVERIES  ->  Regolith budget  ->  CHECK / ADVANCE.\nNo preceding staged Mars lab required. Use the lab finite chest supplies; starter tools do not provide the red sand.\nSupplies -37,70,-49. Furnace -35,70,-60; glass frame x-31..-28,y71,z-62.\n1. Begin with furnace input/fuel/output empty and all four target cells AIR; CHECK arms.\n2. Load exactly six red sand; CHECK BEFORE adding fuel.\n3. Add one coal and allow all six glass into the native furnace output; CHECK BEFORE collecting. Six smelts take1200 active game ticks, about 60 seconds at 20 TPS.\n4. Collect glass and place four FULL glass blocks in the marked cells. CHECK with furnace input/output empty; panes do not count.\n6 input /6 output /4 fitted /2 recipe budget. Recipe arithmetic, not your live inventory balance. No automatic supplies reset; discovery only."));
        out.add(new Topic("lab-ice","Ice recovery","J  ->  DISCOVERIES  ->  Ice recovery  ->  CHECK / ADVANCE.\nComplete Regolith Budget first. Use the supplied unenchanted IRON PICKAXE and empty bucket; the old Silk Touch diamond pick preserves ice and is wrong for this procedure.\nSupplies 46,70,-49. Ice cup 35,69,-60; cauldron 42,70,-60.\n1. CHECK ordinary ice in the cup and an empty cauldron.\n2. Break the ordinary ice with the unenchanted iron pick; CHECK the resulting WATER SOURCE before collecting. Packed ice does not substitute.\n3. Collect source with the empty bucket. CHECK while holding WATER BUCKET, with cup empty and cauldron still empty.\n4. Fill the cauldron. CHECK while holding the returned empty BUCKET, original cup empty and native cauldron level 3.\nOne ice block  ->  one source  ->  three native cauldron fill units. Game fill states, not litres or suit oxygen. No automatic supplies reset; discovery only."));
        out.add(new Topic("lab-habitat","Cell commissioning","J  ->  DISCOVERIES  ->  Cell commissioning  ->  CHECK / ADVANCE.\nComplete Ice Recovery first. Keep the occupied room shell intact. Only the independent small diagnostic plug is the experiment.\nSupplies 47,70,-86. Isolated diagnostic glass plug 39,71,-96.\n1. CHECK the complete diagnostic box with its full-glass plug: boundary 1.\n2. Remove ONLY the designated diagnostic glass plug; CHECK isolated boundary 0. All other 169 boundary cells must stay valid.\n3. Repair that plug with FULL GLASS, then CHECK boundary 1. Never breach the room exterior.\nBinary boundary 1  -> 0  -> 1; logical AND of170 block tests. Only the isolated plug is tested, never the occupied room shell. No automatic supplies reset; discovery only."));
        }
        // Reached only on Mars, because the not-ready and Earth branches return earlier.
        if(flag("field_available"))
            out.add(new Topic("field-survey","TRAVERSE PROFILE / FIELD SURVEY","J > DISCOVERIES > Traverse profile. CHECK STATION records; FIELD NOTES reads existing approach instructions and saved measurements. Independent from the three ordered labs.\n"
            +"Native Survival/Adventure mode, all four genuine pieces worn EVEN indoors, alive and no active flight.\n"
            +"DATUM 22.5,70,-75.5 (lime) -> LOWER 28.5,70,-136.5 (yellow) -> UPPER 38.5,77,-136.5 (cyan) -> SAME DATUM.\n"
            +"At EVERY station remain grounded within 0.4 block of centre for 20 ticks, then CHECK STATION. Keep the3 x 3 support/two-air-cell footprint intact. Follow existing blue signs; this guide does not certify a walk.\n"
            +"Grade%=100*(upperY-lowerY)/(upperX-lowerX). At exact centres7/10 gives70.0%; actual foot placement changes measurements. Game blocks, not metres."
            +"\n12000 online ticks (about 10 game minutes at 20 TPS). Gear/context loss, death, flight, timeout or reload clears unfinished readings only. Completed records remain; no items/XP granted."));
        return out;
    }

    /**
     * Linear search by key; returns null when `selected` is empty or when the key is missing from
     * the current list, for example after a flag change rebuilt it.
     */
    private Topic topic(){
        for(Topic t:topics()) if(t.key().equals(selected)) return t;
        return null;
    }
    /**
     * Reading mode needs both a non-empty selection and a matching topic, so a stale key falls
     * back to the contents view.
     */
    private boolean reading(){return !selected.isEmpty()&&topic()!=null;}
    /**
     * Wraps the selected body to `span` pixels and caches the result until either the body or the
     * span changes. With no topic it wraps the empty string, which yields one empty line.
     */
    private List<String> lines(){
        Topic t=topic();
        String doc=t==null?"":t.body();
        if(doc.equals(wrappedDocument)&&span==wrappedSpan) return wrappedLines;
        List<String> wrapped=new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank paragraphs survive as empty lines.
        for(String source:doc.split("\n",-1)){
            String remaining=source;
            // Each pass takes the widest prefix that fits and breaks at its last space if that
            // space is past index 0, otherwise cuts mid-word. For example, "alpha beta" where only
            // "alpha be" fits emits "alpha" and continues with "beta".
            while(font.width(remaining)>span){
                String fitted=font.plainSubstrByWidth(remaining,span);
                int space=fitted.lastIndexOf(' ');
                int cut=space>0?space:fitted.length();
                // If not even one character fits the span, one whole code point is taken anyway,
                // so the loop always shrinks `remaining` and never splits a surrogate pair.
                if(cut<=0)cut=Character.charCount(remaining.codePointAt(0));
                wrapped.add(remaining.substring(0,cut));
                remaining=remaining.substring(cut);
                // Drops the space that caused the break, so continuation lines do not start with a
                // blank.
                if(remaining.startsWith(" "))remaining=remaining.substring(1);
            }
            wrapped.add(remaining);
        }
        wrappedDocument=doc;
        wrappedSpan=span;
        wrappedLines=List.copyOf(wrapped);
        return wrappedLines;
    }

    /**
     * Ceiling division with a minimum of 1; for example, 25 lines at 10 rows gives (25+9)/10 = 3
     * pages.
     */
    private int pages(){return Math.max(1,(lines().size()+rows-1)/rows);}
    private int indexPages(){return Math.max(1,(topics().size()+indexRows-1)/indexRows);}
    /**
     * Narration text for the current view: the title and the visible page lines joined into one
     * sentence, or a prompt when no topic is open, always followed by live().
     */
    private String visibleText(){
        if(!reading()) return "Choose an available topic. "+live();
        List<String> l=lines();
        int first=page*rows;
        return topic().title()+". "+String.join(" ", l.subList(first,Math.min(first+rows,l.size())))+". "+live();
    }

    /**
     * Called after every navigation and by tick() before applying focus. It returns early until
     * init() has set `font`, clears a selection whose topic vanished, clamps both page indices to
     * their new counts and refreshes every button.
     */
    public void synced(){
        if(font==null) return;
        // A topic can vanish when a flag change rebuilds the list; the reader then resets to the
        // first contents page and focuses the current planet button.
        if(!selected.isEmpty()&&topic()==null){selected="";page=0;indexPage=0;deferFocus(planet==0?"earth":"mars");}
        // Only the upper bound is clamped here; the lower bound is kept by the PREVIOUS button
        // being disabled at page 0.
        page=Math.min(page,pages()-1);
        indexPage=Math.min(indexPage,indexPages()-1);
        for(GuideButton b:buttons) b.refresh();
    }

    /**
     * Switching planet discards the selection and both page positions, since topic lists differ
     * per planet.
     */
    private void choosePlanet(int value){
        planet=value;selected="";page=0;indexPage=0;synced();deferFocus(planet==0?"earth":"mars");
    }
    /**
     * Maps a button slot on the current contents page to a topic index; for example, slot 2 on
     * indexPage 1 with 9 rows is index 11. Slots past the list end do nothing.
     */
    private void openSlot(int slot){
        int index=indexPage*indexRows+slot;
        List<Topic> currentTopics=topics();
        if(index>=currentTopics.size()) return;
        selected=currentTopics.get(index).key();page=0;synced();deferFocus("contents");
    }
    private void contents(){selected="";page=0;synced();deferFocus("topic-0");}
    /**
     * Pages the body while reading, otherwise the contents list. The PREVIOUS and NEXT buttons are
     * enabled only when the move stays in range, and focus is asked to stay on the pressed button.
     */
    private void move(int delta){
        if(reading()) page+=delta; else indexPage+=delta;
        synced();
        deferFocus(delta<0?"previous":"next");
    }
    /**
     * Focus is not moved at once; tick() applies it after synced() has refreshed visibility and
     * enablement.
     */
    private void deferFocus(String id){pendingFocus=id;}
    /**
     * Only a visible, active button with this id can take focus; otherwise returns null.
     */
    private GuideButton availableFocus(String id){
        for(GuideButton button:buttons)
            if(button.id.equals(id)&&button.visible&&button.active)return button;
        return null;
    }
    /**
     * Fallback chain: the requested id, then CONTENTS while reading or the first topic slot
     * otherwise, then the current planet button. The request is cleared first, so it is tried only
     * once.
     */
    private void applyPendingFocus(){
        String request=pendingFocus;
        pendingFocus="";
        GuideButton target=availableFocus(request);
        if(target==null)target=availableFocus(reading()?"contents":"topic-0");
        if(target==null)target=availableFocus(planet==0?"earth":"mars");
        if(target!=null)setFocused(target);
    }

    /**
     * A button must be both tracked in `buttons` for refresh and focus lookup and registered with
     * the screen to render and receive input.
     */
    private void add(GuideButton b){buttons.add(b);addRenderableWidget(b);}
    /**
     * Centres a panel at most 600 wide and 400 high. For example, at 800×400: left 100, span 600,
     * top 0, navY 336, rows 1+(336-110-8)/12 = 19, indexRows 1+(336-24-98)/26 = 9.
     */
    @Override protected void init(){
        left=Math.max(12,(width-600)/2);span=width-left*2;
        panelHeight=Math.min(400,height);
        top=Math.max(0,(height-panelHeight)/2);
        navY=top+panelHeight-64;
        // rows counts 12-pixel body lines from top+110 down to 8 pixels above the navigation row,
        // and never falls below 1.
        rows=Math.max(1,1+(navY-(top+110)-8)/12);
        // indexRows counts 26-pixel topic slots from top+98 down to 24 pixels above navY, and
        // never falls below 1.
        indexRows=Math.max(1,1+(navY-24-(top+98))/26);
        // init() can run again with new dimensions, so the tracked list and any pending focus from
        // the old layout are discarded.
        buttons.clear();pendingFocus="";
        // Two half-width or three third-width buttons with 4-pixel gaps; the last button in each
        // row takes the remainder, so rounding never leaves a gap at the right edge.
        int half=(span-4)/2,third=(span-8)/3;
        earthButton=new GuideButton("earth",left,top+43,half,24,()->"EARTH",()->choosePlanet(0),()->true,()->true,()->planet==0);add(earthButton);
        marsButton=new GuideButton("mars",left+half+4,top+43,span-half-4,24,()->"MARS",()->choosePlanet(1),()->true,()->true,()->planet==1);add(marsButton);
        for(int i=0;i<indexRows;i++){
            int slot=i;
            // Each slot reads its title lazily through indexPage, so the same buttons show
            // different topics as the contents page changes.
            add(new GuideButton("topic-"+i,left,top+98+i*26,span,24,()->{
                int idx=indexPage*indexRows+slot;
                List<Topic> current=topics();
                return idx<current.size()?current.get(idx).title():"";
            },()->openSlot(slot),()->!reading()&&indexPage*indexRows+slot<topics().size(),()->true,()->false));
        }
        // CONTENTS is always visible but enabled only while a topic is open.
        add(new GuideButton("contents",left,navY,third,24,()->"CONTENTS",this::contents,()->true,this::reading,()->false));
        add(new GuideButton("previous",left+third+4,navY,third,24,()->"PREVIOUS",()->move(-1),()->true,()->reading()?page>0:indexPage>0,()->false));
        add(new GuideButton("next",left+(third+4)*2,navY,span-(third+4)*2,24,()->"NEXT",()->move(1),()->true,()->reading()?page+1<pages():indexPage+1<indexPages(),()->false));
        // Returns to the parent through onClose(), so leaving by this button or by Escape follows
        // the same path.
        add(new GuideButton("back",left,navY+28,span,24,()->"BACK TO JOURNAL",this::onClose,()->true,()->true,()->false));
        // Initial focus goes directly to the planet button rather than through a deferred request.
        synced();setFocused(planet==0?earthButton:marsButton);
    }

    /**
     * A button that takes its label, visibility, enablement and underline from suppliers, so one
     * refresh() keeps it consistent with the screen state.
     */
    private final class GuideButton extends Button {
        private final String id;
        private final Supplier<String> label;
        private final BooleanSupplier shown, enabled, selectedState;
        GuideButton(String id,int x,int y,int w,int h
            ,Supplier<String> label,Runnable action,BooleanSupplier shown,BooleanSupplier enabled,BooleanSupplier selectedState){
            // The initial message is a snapshot of the label; refresh() replaces it with the full
            // narration text.
            super(x,y,w,h,Component.literal(label.get()),b->action.run(),DEFAULT_NARRATION);
            this.id=id;this.label=label;this.shown=shown;this.enabled=enabled;this.selectedState=selectedState;
        }
        void refresh(){
            // A hidden button is always inactive, whatever `enabled` returns.
            visible=shown.getAsBoolean();active=visible&&enabled.getAsBoolean();
            // Moves focus off a button that just became hidden, so keyboard input never stays on
            // something invisible.
            if(!visible&&isFocused())ExpeditionGuideScreen.this.setFocused(planet==0?earthButton:marsButton);
            // The message carries the label, page position and visible text for narration; drawing
            // uses only label.get(), so this long string never appears on the button face.
            setMessage(Component.literal(label.get()+". "+(reading()?"Page "+(page+1)+" of "+pages():"Contents "+(indexPage+1)+" of "+indexPages())+". "+visibleText()));
        }
        @Override protected void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){
            int x=getX(),y=getY(),w=getWidth(),h=getHeight();
            // Hover or focus highlights a button only when it is active; disabled buttons keep the
            // idle look.
            boolean interactive=active&&isHoveredOrFocused();
            g.fill(x,y,x+w,y+h,interactive?RAISED:SURFACE);g.outline(x,y,w,h,interactive?INK:LINE);
            // A focused but disabled button still gets a dim inner ring, so keyboard position
            // stays visible.
            if(interactive)g.outline(x+2,y+2,w-4,h-4,AMBER);else if(isFocused())g.outline(x+2,y+2,w-4,h-4,LINE);
            // A two-pixel amber bar marks the current planet; every other button's selectedState
            // is false.
            if(selectedState.getAsBoolean())g.fill(x+1,y+h-3,x+w-1,y+h-1,AMBER);
            ExpeditionGuideScreen.this.text(g,label.get(),x+7,y+(h-8)/2,w-14,active?INK:MUTED);
        }
    }

    /**
     * The game keeps running behind this screen, which is why the status line ends with TIME
     * CONTINUES.
     */
    @Override public boolean isPauseScreen(){return false;}
    /**
     * Runs synced() before applying a deferred focus, so the target's visibility and enablement
     * match the state the action just set.
     */
    @Override public void tick(){if(!pendingFocus.isEmpty()){synced();applyPendingFocus();}
        // Every 200th tick requests fresh status, so flags and oxygen can update while the guide
        // stays open.
        if(++ticks%200==0&&ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE))ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));}
    /**
     * Restores the parent, asks it to focus its field-guide control and sends one status request.
     */
    @Override public void onClose(){
        Minecraft.getInstance().gui.setScreen(parent);
        parent.focusFieldGuide();
        if(ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE))ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));
    }
    /**
     * Clips the string to the pixel limit, with at least 8 pixels, so labels and headings never
     * overflow their box.
     */
    private void text(GuiGraphicsExtractor g,String s,int x,int y,int limit,int colour){
        g.text(font,font.plainSubstrByWidth(s,Math.max(8,limit)),x,y,colour,false);
    }

    /**
     * Draws the background, header, status line, title and page line, then the body. Widgets
     * render last, through super, so they sit on top.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){
        g.fill(0,0,width,height,BG);
        text(g,"COMET DOCK / FIELD GUIDE",left,top+12,span,AMBER);
        text(g,live(),left,top+28,span,MUTED);
        text(g,reading()?topic().title():planet==0?"EARTH / START HERE":"MARS / DIRECTORY",left,top+76,span,INK);
        text(g,(reading()?"PAGE "+(page+1)+" / "+pages():"CONTENTS "+(indexPage+1)+" / "+indexPages())+" | AUTHORED / EDITS MAY DIFFER",left,top+89,span,AMBER);
        // Body lines start at top+110 with 12-pixel spacing, the same geometry init() used to
        // compute `rows`, so a full page ends above the navigation row.
        if(reading()){List<String>l=lines();int first=page*rows;for(int i=0;i<rows&&first+i<l.size();i++)g.text(font,l.get(first+i),left,top+110+i*12,MUTED,false);}
        super.extractRenderState(g,mx,my,pt);
    }
}
