/*
 * Equipment screen opened from another screen, which it returns to on close. Everything it shows
 * and enables is re-read on each call from the JSON held by ObservatoryScreen.currentState();
 * synced() is the hook that refreshes buttons when that state changes. Buttons send numbered
 * Action payloads and set a ten-tick lock that disables further gear actions. A reading mode
 * rebuilds the widgets into a paged text view of the reply, status and help, and leaving it
 * restores focus to the button that opened it.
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

public final class EquipmentScreen extends Screen {
    private static final int BG = 0xFF121013;
    private static final int SURFACE = 0xFF211C22;
    private static final int RAISED = 0xFF2D252C;
    private static final int INK = 0xFFF1E8D8;
    private static final int MUTED = 0xFFC4B6A4;
    private static final int AMBER = 0xFFEDB45E;
    private static final int LINE = 0xFF51434B;
    private static final String[] COLORS = {"UNSELECTED","WHITE","ORANGE","SLATE","TEAL"};
    private static final String[] PAGES = {"HELMET","SUIT","KIT / SAFETY"};
    /**
     * Each reading page shows eight wrapped lines, the first at top+92 and each next one 12 pixels
     * lower, so the last starts at top+176, above the PREVIOUS/NEXT row at top+188.
     */
    private static final int READ_ROWS = 8;
    private static final int READ_Y = 92;
    private static final int READ_STEP = 12;
    private final Screen parent;
    private final List<GearButton> buttons = new ArrayList<>();
    /**
     * Tab index: 0 is the helmet page, 1 the suit page and 2 the kit page.
     */
    private int page;
    private int left;
    private int top;
    private int span;
    /**
     * Ticks left before gear actions unlock again. action sets it to 10, and tick counts it down
     * and refreshes the buttons when it reaches zero.
     */
    private int waiting;
    private int ticks;
    private int readPage;
    private boolean reading;
    /**
     * Id of the button that entered reading mode; onClose refocuses it when reading ends.
     */
    private String returnFocus = "details";
    private String response = "Selection saves a preference. EQUIP uses owned gear.";

    public EquipmentScreen(Screen parent) {
        super(Component.literal("COMET DOCK Equipment"));
        this.parent=parent;
        // Opens on the kit page when am_kit is 0, the value under which the pressure kit button
        // offers a claim. Otherwise it opens on the helmet page, including when the key is missing
        // and reads as -1.
        page=value("am_kit")==0?2:0;
    }

    private static JsonObject state() { return ObservatoryScreen.currentState(); }
    /**
     * A missing numeric key reads as -1, which metric shows as -- and color shows as PENDING. A
     * missing flag reads as false.
     */
    private static int value(String key) { return state().has(key)?state().get(key).getAsInt():-1; }
    private static boolean flag(String key) { return state().has(key)&&state().get(key).getAsBoolean(); }
    private static String color(int i) { return i>=0&&i<COLORS.length?COLORS[i]:"PENDING"; }
    private static String metric(String key) { int v=value(key); return v<0?"--":Integer.toString(v); }
    /**
     * A worn value of 0 means nothing is worn. Other values index COLORS, so 3 shows SLATE and
     * out-of-range values show PENDING.
     */
    private static String wornColor(String key) { int v=value(key); return v==0?"NONE":color(v); }
    /**
     * Gear actions need the ready and equipment_available flags, am_seen exactly 1, flight exactly
     * 0 and no pending lock. A missing am_seen or flight reads as -1 and fails the check.
     */
    private boolean usable() { return flag("ready")&&flag("equipment_available")&&value("am_seen")==1&&waiting==0&&value("flight")==0; }

    /**
     * Uses the server's notice as the reply text when one is present, otherwise keeps the last
     * local feedback. It then updates every button's enabled state and label.
     */
    public void synced() { if(state().has("notice")) response=state().get("notice").getAsString(); refresh(); }
    /**
     * readPage is clamped because new state can shorten the detail text. For example, readPage 3
     * with only 2 pages becomes 1.
     */
    private void refresh() { if(reading) readPage=Math.min(readPage,readPages()-1); for(GearButton button:buttons) button.refresh(); }
    /**
     * rebuildWidgets runs init again, which recreates the buttons for the current page or reading
     * mode. Focus then moves to the new button with the given id, if the layout has one.
     */
    private void focusedRebuild(String id) { rebuildWidgets(); for(GearButton button:buttons) if(button.id.equals(id)) {setFocused(button); break;} }
    /**
     * Setting reading before the rebuild makes init build the reader controls, and focus lands on
     * the reader's BACK button.
     */
    private void details(String source) { returnFocus=source; reading=true; readPage=0; focusedRebuild("read-back"); }

    private void action(int id, String feedback) {
        // Starter tools (21) and emergency Earth (65) skip the full usability check.
        if(!ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE)||(id!=21&&id!=65&&!usable())) return;
        // Emergency Earth skips am_seen and flight, but still needs ready, equipment_available and
        // no pending lock.
        if(id==65&&(!flag("ready")||!flag("equipment_available")||waiting!=0)) return;
        ClientPlayNetworking.send(new ObservatoryNetwork.Action(id));
        // The 10-tick lock blocks repeat sends until tick clears it. refresh disables the affected
        // buttons immediately.
        waiting=10; response=feedback; refresh();
        // Starter, kit, equip, release, emergency and guide actions jump straight into reading
        // mode so the feedback is visible at once. The switch records which button to refocus on
        // return; for example, 63 returns to equip. Colour choices (53-60) stay on the page.
        if(id==21||(id>=61&&id<=66)) details(switch(id){case 61->"pressure";case 62,63->"equip";case 64->"release";case 65->"emergency";case 66->"guide";default->"starter";});
    }

    @Override protected void init() {
        // Centres a column roughly 600 wide with at least 12 pixels of margin. For example, width
        // 800 gives left 100 and span 600, while width 400 gives left 12 and span 376. buttons is
        // cleared because init runs again on every rebuild and resize, and refresh then clamps
        // readPage, because a new width can rewrap the text into fewer pages.
        left=Math.max(12,(width-600)/2); span=width-left*2; top=Math.max(0,(height-240)/2); buttons.clear(); refresh();
        // The three tabs share span with 4-pixel gaps, and the last tab takes the remainder so
        // rounding leaves no gap. For example, span 376 gives widths 122, 122 and 124.
        int g=4,w=(span-g*2)/3;
        for(int i=0;i<3;i++){int n=i;button("page-"+i,left+i*(w+g),top+45,i==2?span-(w+g)*2:w,26,()->PAGES[n],()->{page=n;reading=false;focusedRebuild("page-"+n);},()->true,()->page==n);}
        // Reading mode keeps the tabs but replaces the body with PREVIOUS, NEXT and a BACK that
        // goes through onClose, which leaves reading mode rather than the screen. The early return
        // skips the details and back buttons that would occupy the same rows.
        if(reading){int half=(span-4)/2;button("read-prev",left,top+188,half,22,()->"PREVIOUS",()->{readPage--;refresh();},()->readPage>0,()->false);button("read-next",left+half+4,top+188,span-half-4,22,()->"NEXT",()->{readPage++;refresh();},()->readPage+1<readPages(),()->false);button("read-back",left,top+214,span,22,()->"BACK TO EQUIPMENT",this::onClose,()->true,()->false);return;}
        // Helmet and suit pages get a 2x2 grid of colours 1-4, so UNSELECTED at index 0 is never
        // offered. Each button sends 52+n on the helmet page or 56+n on the suit page, so TEAL is
        // 56 or 60, and it shows as selected when am_sh or am_ss equals n.
        if(page<2)for(int i=1;i<=4;i++){int n=i,row=(i-1)/2,col=(i-1)%2;button("style-"+i,left+col*((span-4)/2+4),top+106+row*26,(span-4)/2,22,()->COLORS[n],()->action((page==0?52:56)+n,"Color selected only; press EQUIP when ready."),this::usable,()->value(page==0?"am_sh":"am_ss")==n);}
        // Equip sends 62 for the helmet or 63 for the suit. The kit page instead builds guide
        // (66), starter tools (21), pressure kit (61), door release (64) and emergency Earth (65).
        // Starter needs only ready, kit 0 and no lock, and emergency is enabled only while
        // dimension is astro:mars, independent of usable().
        if(page<2)button("equip",left,top+160,span,24,()->page==0?"EQUIP OWNED HELMET":"EQUIP OWNED THREE-PIECE SUIT",()->action(page==0?62:63,"Equipment requested. The full server reply will appear here."),this::usable,()->false);
        else{button("guide",left,top+80,span,22,()->"READ EQUIPMENT / SAFETY GUIDE",()->action(66,"Equipment notes are in chat. The local status and safety guide is below."),this::usable,()->false);button("starter",left,top+106,span,22,()->value("kit")==1?"STARTER TOOLS ALREADY CLAIMED":"CLAIM STARTER TOOLS",()->action(21,"Starter tools requested; pressure gear is separate."),()->flag("ready")&&value("kit")==0&&waiting==0,()->false);button("pressure",left,top+132,span,22,()->value("am_kit")==1?"PRESSURE KIT ALREADY CLAIMED":"CLAIM 4-PIECE PRESSURE KIT ONCE",()->action(61,"Pressure kit requested. Four empty inventory slots required."),()->usable()&&value("am_kit")==0,()->false);int half=(span-4)/2;button("release",left,top+160,half,24,()->"DOOR RELEASE",()->action(64,"Release checks actual worn gear at an inside control."),this::usable,()->false);button("emergency",left+half+4,top+160,span-half-4,24,()->"EMERGENCY EARTH",()->action(65,"Emergency Earth extraction requested; equipment is not required."),()->flag("ready")&&flag("equipment_available")&&waiting==0&&state().has("dimension")&&state().get("dimension").getAsString().equals("astro:mars"),()->false);}
        // These two buttons are always enabled, so the reader and the way out stay reachable while
        // actions are locked.
        button("details",left,top+188,span,22,()->"READ REPLY / STATUS / HELP",()->details("details"),()->true,()->false);
        button("back",left,top+214,span,22,()->"BACK TO MISSION CONTROL",this::onClose,()->true,()->false);
    }

    /**
     * Each button is kept in buttons, for refresh and focus lookup, and is also added as a widget.
     */
    private void button(String id,int x,int y,int w,int h,Supplier<String> label,Runnable action,BooleanSupplier enabled,BooleanSupplier selected){GearButton button=new GearButton(id,x,y,w,h,label,action,enabled,selected);buttons.add(button);addRenderableWidget(button);}
    @Override public boolean isPauseScreen(){return false;}
    /**
     * Counts the action lock down and refreshes the buttons on the tick it reaches zero.
     * Separately, every 200 ticks it resends action 0, the same id AstroClient sends when it opens
     * ObservatoryScreen.
     */
    @Override public void tick(){if(waiting>0&&--waiting==0)refresh();if(++ticks%200==0&&ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE))ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));}
    /**
     * Escape and both BACK buttons first leave reading mode and refocus the button that entered
     * it. Only outside reading mode does this return to the parent screen and send action 0.
     */
    @Override public void onClose(){if(reading){reading=false;focusedRebuild(returnFocus);return;}Minecraft.getInstance().gui.setScreen(parent);if(ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE))ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));}

    private List<String> wrap(String text,int max) {
        ArrayList<String> lines=new ArrayList<>();
        // The -1 split limit keeps empty paragraphs as blank lines. Each paragraph breaks at the
        // last space within max pixels; a word wider than max is cut at the width limit, and if
        // not even one character fits, one code point is taken so the loop always advances. One
        // leading space is dropped after each break.
        for(String paragraph:text.split("\n",-1)){String rest=paragraph;while(font.width(rest)>max){String part=font.plainSubstrByWidth(rest,max);int cut=part.lastIndexOf(' ');if(cut<=0)cut=part.length();if(cut<=0)cut=Character.charCount(rest.codePointAt(0));lines.add(rest.substring(0,cut));rest=rest.substring(cut);if(rest.startsWith(" "))rest=rest.substring(1);}lines.add(rest);}
        return lines;
    }
    /**
     * The text is rebuilt from current state on every call, so the reading pages follow each sync.
     */
    private String detailText(){return "ACTION FEEDBACK\n"+response+"\n\nACTUAL EQUIPMENT\nSelected helmet: "+color(value("am_sh"))+". Actually worn helmet: "+wornColor("worn_helmet")+". Owned: "+metric("owned_helmet")+".\nSelected suit: "+color(value("am_ss"))+". Actually worn chest: "+wornColor("worn_chest")+"; legs: "+wornColor("worn_legs")+"; boots: "+wornColor("worn_boots")+".\nOwned chest / legs / boots: "+metric("owned_chest")+" / "+metric("owned_legs")+" / "+metric("owned_boots")+".\n"+(flag("worn_full")?"All four genuine pieces are actually worn.":"Actual gear is incomplete. It is not ready for Mars outdoors.")+"\n\nEQUIPMENT AND SAFETY\nSelection saves a preference. EQUIP uses owned gear. Choosing a color never equips it or gives protection. Helmet is separate from chest, legs and boots.\nOther armor in a slot blocks equip; remove it manually. All three suit pieces and slots must pass before anything is changed.\nClaim the four-piece pressure kit once, with four empty main-inventory slots. Nothing is autoequipped or dropped. Starter tools are a separate claim.\nAll modes require full actual gear outside on Mars. Only verified complete rooms with closed doors are safe; open or broken rooms are unsafe.\nWhile fully suited outdoors, Discovery refills oxygen; Expedition and Survival use oxygen. A missing piece outside triggers safe return in every mode.\nDoor release checks full actual gear at an inside control. Outside entry and emergency Earth remain available without gear. Emergency Earth works anywhere on Mars, without a pad.\nRecovery checks clear, supported destinations and preserves inventory. If all checked destinations are blocked, temporary oxygen and protection are restored with a retry message. No player blocks are overwritten.";}
    private List<String> detailLines(){return wrap(detailText(),Math.max(8,span));}
    /**
     * Ceiling division with a minimum of one page. For example, 17 lines give (17+7)/8 = 3 pages.
     */
    private int readPages(){return Math.max(1,(detailLines().size()+READ_ROWS-1)/READ_ROWS);}
    /**
     * Joins the current page's lines into one string for the reader buttons' narration.
     */
    private String visibleReading(){List<String> lines=detailLines();int start=readPage*READ_ROWS;return String.join(" ",lines.subList(start,Math.min(start+READ_ROWS,lines.size())));}
    private void line(GuiGraphicsExtractor g,String t,int y,int c){g.text(font,t,left,y,c,false);}
    /**
     * Draws the header and gear summary, then either the current reading page or the selected
     * page's details, before super draws the widgets on top. readPage is clamped again here; for
     * example, 17 lines give a highest index of (17-1)/8 = 2. The kit page draws no text beyond
     * the header.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){g.fill(0,0,width,height,BG);line(g,"COMET DOCK / EQUIPMENT",top+14,AMBER);line(g,flag("worn_full")?"MARS GEAR: FULL SET WORN":"MARS GEAR: INCOMPLETE",top+29,INK);if(reading){List<String> lines=detailLines();readPage=Math.min(readPage,Math.max(0,(lines.size()-1)/READ_ROWS));line(g,"REPLY / STATUS / HELP  "+(readPage+1)+" / "+readPages(),top+80,AMBER);int start=readPage*READ_ROWS;for(int i=0;i<READ_ROWS&&start+i<lines.size();i++)line(g,lines.get(start+i),top+READ_Y+i*READ_STEP,MUTED);}else if(page==0){line(g,"Selected helmet: "+color(value("am_sh")),top+80,INK);line(g,"Worn: "+wornColor("worn_helmet")+" / Owned: "+metric("owned_helmet"),top+92,MUTED);}else if(page==1){line(g,"Selected: "+color(value("am_ss"))+" / Owned C/L/B: "+metric("owned_chest")+"/"+metric("owned_legs")+"/"+metric("owned_boots"),top+80,INK);line(g,"Worn C/L/B: "+wornColor("worn_chest")+"/"+wornColor("worn_legs")+"/"+wornColor("worn_boots"),top+92,MUTED);}super.extractRenderState(g,mx,my,pt);}

    /**
     * Button whose label, enabled state and selected highlight come from suppliers re-evaluated on
     * refresh and on each draw, so one instance tracks state changes without a rebuild.
     */
    private final class GearButton extends Button {
        private final String id;
        private final Supplier<String> label;
        private final BooleanSupplier enabled;
        private final BooleanSupplier selected;
        GearButton(String id,int x,int y,int w,int h,Supplier<String> label,Runnable action,BooleanSupplier enabled,BooleanSupplier selected){super(x,y,w,h,Component.literal(label.get()),button->action.run(),DEFAULT_NARRATION);this.id=id;this.label=label;this.enabled=enabled;this.selected=selected;refresh();}
        /**
         * Narration gets the label plus a selected note. Reader buttons also carry the page number
         * and that page's full text, so the page can be heard without reading the screen.
         */
        void refresh(){active=enabled.getAsBoolean();String accessible=label.get()+(selected.getAsBoolean()?", selected preference":"");if(reading&&id.startsWith("read-"))accessible+=". Page "+(readPage+1)+" of "+readPages()+". "+visibleReading();setMessage(Component.literal(accessible));}
        /**
         * Hover or focus takes priority over selection for the outline colour. A selected button
         * also gets an amber bar along its bottom, and inactive labels are drawn in the muted
         * colour.
         */
        @Override protected void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){int x=getX(),y=getY(),w=getWidth(),h=getHeight();g.fill(x,y,x+w,y+h,isHoveredOrFocused()?RAISED:SURFACE);g.outline(x,y,w,h,isHoveredOrFocused()?INK:selected.getAsBoolean()?AMBER:LINE);if(selected.getAsBoolean())g.fill(x+1,y+h-3,x+w-1,y+h-1,AMBER);if(isHoveredOrFocused())g.outline(x+2,y+2,w-4,h-4,AMBER);g.text(font,label.get(),x+7,y+(h-8)/2,active?INK:MUTED,false);}
    }
}
