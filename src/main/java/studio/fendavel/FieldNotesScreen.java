/*
 * Shows a paged, read-only survey report built from the shared JSON snapshot returned by
 * ObservatoryScreen.currentState(), whose integer keys carry the survey phase, counters and
 * measurements. Every frame and every button refresh rebuilds the text: document() fills the
 * template, lines() wraps it to the pixel width fixed in init(), and page selects a block of ROWS
 * wrapped lines. synced() must follow any page change so the buttons' enabled state and narration
 * keep up, and tick() and onClose() send action 0 over the network.
 */
package studio.fendavel;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FieldNotesScreen extends Screen {
    private static final int BG=0xFF121013,SURFACE=0xFF211C22,RAISED=0xFF2D252C,INK=0xFFF1E8D8,MUTED=0xFFC4B6A4,AMBER=0xFFEDB45E,LINE=0xFF51434B,ROWS=8;
    /**
     * left, top and span come from init() and drive both layout and wrapping; page is a zero-based
     * page index.
     */
    private final ObservatoryScreen parent;private final List<ReadButton> buttons=new ArrayList<>();private int left,top,span,page,ticks;
    public FieldNotesScreen(ObservatoryScreen parent){super(Component.literal("COMET DOCK Field Notes"));this.parent=parent;}
    private static JsonObject state(){return ObservatoryScreen.currentState();}
    private static boolean present(String key){return state().has(key);}
    /**
     * Absent keys read as -1, which needed() treats as an unknown phase and done() as not
     * finished.
     */
    private static int value(String key){return present(key)?state().get(key).getAsInt():-1;}
    private static String raw(String key){return present(key)?Integer.toString(value(key)):"--";}
    /**
     * Widening to long before abs keeps Integer.MIN_VALUE correct; -705 becomes -7.05 and 3
     * becomes 0.03.
     */
    static String hundredths(int n){long v=Math.abs((long)n);return(n<0?"-":"")+v/100+"."+(v%100<10?"0":"")+v%100;}
    /**
     * The grade is stored in tenths of a percent, so 700 becomes 70.0.
     */
    static String tenths(int n){long v=Math.abs((long)n);return(n<0?"-":"")+(v/10)+"."+(v%10);}
    /**
     * A value shows only when its phase has been reached and the key exists, so stations not yet
     * reached read not recorded.
     */
    private static String measured(String key,boolean visible){return visible&&present(key)?hundredths(value(key)):"not recorded";}
    private static boolean done(){return value("mf_done")==1;}

    /**
     * mf_done equal to 1 overrides any phase value.
     */
    private static String needed(){
        if(done())return "RECORDED / saved results";
        return switch(value("mf_phase")){
            case 0 -> "DATUM / lime marker";
            case 1 -> "LOWER / yellow marker";
            case 2 -> "UPPER / cyan marker";
            case 3 -> "RETURN / same lime datum";
            default -> "AWAITING FIELD STATE";
        };
    }

    /**
     * The arguments fill the %s markers in order and must stay in step with the template; %%
     * yields a literal percent. Datum Y shows from phase 1, the lower station from 2, the upper
     * station, rise, run, grade and cross difference from 3, and the return datum and closure only
     * once finished.
     */
    private String document(){
        int phase=value("mf_phase");boolean completed=done();boolean wornFull=state().has("worn_full")&&state().get("worn_full").getAsBoolean();
        return """
            ACTUAL SYNCHRONIZED STATE
            Needed: %s. Survey %s / 1.
            Grounded area hold: %s / 20 ticks. Online attempt age: %s / 12000 ticks.
            Actual full gear: %s
            The display is the latest server snapshot. CHECK saves only after the server validates current context. Action 68 also prints the authoritative journal in chat.

            SAVED OBSERVATIONS
            Datum Y: %s
            Lower X / Y / Z: %s / %s / %s
            Upper X / Y / Z: %s / %s / %s
            Return datum Y: %s
            Rise / east run: %s / %s game blocks.
            East-axis endpoint grade: %s
            Cross-axis difference: %s block. Return-minus-start: %s block.

            HOW TO SAMPLE
            Use Survival or Adventure mode. All four genuine worn pieces are required throughout, including indoors. Suited Discovery mode keeps its forgiving oxygen policy.
            Time and oxygen continue while reading; use a checked refuge for long notes.
            At EVERY station, including the first, remain grounded inside radius 0.4 of its centre for 20 ticks before CHECK STATION. Movement within the area is allowed. The complete 3x3 support and two-air-cell footprint must remain intact.
            Order: DATUM 22.5,70,-75.5; LOWER 28.5,70,-136.5; UPPER 38.5,77,-136.5; SAME DATUM. Lime is datum/return, yellow lower, cyan upper; blue signs mark the turns and stair approach.

            PUBLIC ROUTE
            From datum, follow x22.5 north to z-111.5; turn east to x39.5; north to lookout entrance z-119.5. Inside, go x38.5,z-120.5; west to x29.5, then north to z-136.5. Step west into LOWER at x28.5.
            Return east and climb the public stairs, then east into UPPER at x38.5. Return by the same stairs and streets to the original datum. Follow the signs; notes do not move you.

            WHAT THE FORMULA MEANS
            The server samples actual game coordinates to hundredths of a block. Grade = 100 * (upperY-lowerY) / (upperX-lowerX), truncated to 0.1%%. At centres, rise 7 / east run 10 gives 70.0%%; actual foot placement changes the measured run and grade.
            The east baseline must be 9.19 to 10.81 game blocks, rise 6.90 to 7.10 and cross-axis difference at most 0.81 including quantization. These are bounded station checks, not a walking-path distance or stair-safety model.
            Closure is finalDatumY-startDatumY. The same fixed game datum should return 0, within 0.01 block. This checks exact game-coordinate consistency, not independent instrument precision, metres or real Mars terrain.

            ATTEMPT AND PRESERVATION
            The limit is 12000 ONLINE ticks, about 10 game minutes at 20 TPS. Losing genuine gear, leaving the field region/world, invalid native mode, death, flight, timeout or reload cancels unfinished readings only. Offline time does not count.
            Out-of-order/repeated stations do not advance or cancel a valid attempt. Completed CHECK only previews saved observations in a valid field context. NOTES remains available in other worlds. A completed survey stays in your journal; repeated checks do not grant items or XP.""".formatted(
                needed(),raw("mf_count"),raw("mf_hold"),raw("mf_age"),wornFull?"all four genuine pieces worn.":"incomplete; field checks require the full set.",
                measured("mf_y0",completed||phase>=1),measured("mf_x1",completed||phase>=2),measured("mf_y1",completed||phase>=2),measured("mf_z1",completed||phase>=2),
                measured("mf_x2",completed||phase>=3),measured("mf_y2",completed||phase>=3),measured("mf_z2",completed||phase>=3),measured("mf_y3",completed),
                measured("mf_rise",completed||phase>=3),measured("mf_runx",completed||phase>=3),(completed||phase>=3)&&present("mf_grade10")?tenths(value("mf_grade10"))+"%":"not recorded",
                measured("mf_cross",completed||phase>=3),measured("mf_close",completed));
    }

    /**
     * Splitting with limit -1 keeps trailing blank lines. An over-wide line is cut at the last
     * space in the longest prefix that fits. With no usable space the whole prefix is taken, and
     * if that prefix is empty the first code point is taken alone, so the loop always advances.
     * One leading space is dropped from the rest.
     */
    private List<String> lines(){List<String> result=new ArrayList<>();for(String line:document().split("\n",-1)){while(font.width(line)>span){String chunk=font.plainSubstrByWidth(line,span);int split=chunk.lastIndexOf(' ');if(split<=0)split=chunk.length();if(split<=0)split=Character.charCount(line.codePointAt(0));result.add(line.substring(0,split));line=line.substring(split);if(line.startsWith(" "))line=line.substring(1);}result.add(line);}return result;}
    /**
     * Ceiling division with at least one page: 20 lines give (20+7)/8 = 3 pages.
     */
    private int pages(){return Math.max(1,(lines().size()+ROWS-1)/ROWS);}
    /**
     * Feeds the buttons' narration message and relies on page already being clamped.
     */
    private String visible(){List<String>all=lines();int start=page*ROWS;return String.join(" ",all.subList(start,Math.min(start+ROWS,all.size())));}
    /**
     * Clamps page in case the wrapped text shrank, then refreshes every button's active flag and
     * message.
     */
    public void synced(){page=Math.min(page,pages()-1);buttons.forEach(ReadButton::refresh);}
    /**
     * This runs again on each resize, so buttons is cleared first and synced() clamps page to the
     * rewrapped text before the buttons narrate it. The column is at most 600
     * pixels wide with at least 12 pixels of margin. NEXT takes what remains after the 4-pixel
     * gap, so odd widths still fill span. add() records each button so synced() can refresh it.
     */
    @Override protected void init(){left=Math.max(12,(width-600)/2);span=width-left*2;top=Math.max(0,(height-240)/2);buttons.clear();synced();int half=(span-4)/2;add(new ReadButton(left,top+176,half,24,"PREVIOUS",()->{page--;synced();},()->page>0));add(new ReadButton(left+half+4,top+176,span-half-4,24,"NEXT",()->{page++;synced();},()->page+1<pages()));ReadButton back=new ReadButton(left,top+204,span,24,"BACK TO DISCOVERIES",this::onClose,()->true);add(back);setFocused(back);}    private void add(ReadButton button){buttons.add(button);addRenderableWidget(button);}
    @Override public boolean isPauseScreen(){return false;}
    /**
     * Every 200 client ticks, ten seconds at 20 per second, this sends action 0 when the channel
     * is available.
     */
    @Override public void tick(){if(++ticks%200==0&&ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE))ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));}
    /**
     * The parent is restored before it is asked to focus its science notes.
     */
    @Override public void onClose(){Minecraft.getInstance().gui.setScreen(parent);parent.focusScienceNotes();if(ClientPlayNetworking.canSend(ObservatoryNetwork.Action.TYPE))ClientPlayNetworking.send(new ObservatoryNetwork.Action(0));}
    /**
     * Clamps page again because the snapshot can change between frames; super is called last so
     * the widgets draw over the text.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick){graphics.fill(0,0,width,height,BG);graphics.text(font,"COMET DOCK / FIELD NOTES",left,top+14,AMBER,false);graphics.text(font,"SERVER STATE / "+needed(),left,top+30,INK,false);List<String>all=lines();page=Math.min(page,Math.max(0,(all.size()-1)/ROWS));graphics.text(font,"PAGE "+(page+1)+" / "+pages(),left,top+50,AMBER,false);String oxygen="O2 "+raw("oxygen");graphics.text(font,oxygen,left+span-font.width(oxygen),top+50,INK,false);int start=page*ROWS;for(int i=0;i<ROWS&&start+i<all.size();i++)graphics.text(font,all.get(start+i),left,top+68+i*12,MUTED,false);super.extractRenderState(graphics,mouseX,mouseY,partialTick);}
    /**
     * label is kept apart because refresh() replaces the message with narration holding the page
     * and its lines. The highlight needs the button to be both active and hovered or focused; a
     * focused but disabled button gets only a muted inner outline.
     */
    private final class ReadButton extends Button{private final String label;private final BooleanSupplier enabled;ReadButton(int x,int y,int width,int height,String label,Runnable action,BooleanSupplier enabled){super(x,y,width,height,Component.literal(label),ignored->action.run(),DEFAULT_NARRATION);this.label=label;this.enabled=enabled;refresh();}void refresh(){active=enabled.getAsBoolean();setMessage(Component.literal(label+". Page "+(page+1)+" of "+pages()+". "+visible()));}@Override protected void extractContents(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick){int x=getX(),y=getY(),w=getWidth(),h=getHeight();boolean active=this.active&&isHoveredOrFocused();graphics.fill(x,y,x+w,y+h,active?RAISED:SURFACE);graphics.outline(x,y,w,h,active?INK:LINE);if(active)graphics.outline(x+2,y+2,w-4,h-4,AMBER);else if(isFocused())graphics.outline(x+2,y+2,w-4,h-4,LINE);graphics.text(FieldNotesScreen.this.font,label,x+7,y+(h-8)/2,this.active?INK:MUTED,false);}}
}
