/*
 * A client menu that sends rover actions 1 to 3 through RoverClient.send and closes after each
 * one, without pausing the game. init lays out a centred panel and turns off the call and park
 * buttons outside the astro:mars dimension. extractRenderState paints the panel and its fixed text
 * beneath the widgets. The optional parent is the screen the back button returns to.
 */
package studio.fendavel.rover;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Concise non-pausing action panel. */
public final class RoverScreen extends Screen {
    private int left;
    private int top;
    private int span;
    private final Screen parent;

    public RoverScreen() {
        this(null);
    }

    public RoverScreen(Screen parent) {
        super(Component.literal("COMET DOCK - Mars Rover"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is at most 390 wide with at least 12 pixels on each side: at width 300, span
        // is 276 and left is 12; at width 500, span is 390 and left is 55.
        span = Math.min(390, width - 24);
        left = (width - span) / 2;
        // Centres a panel 240 tall, clamped to 0 on short windows; the buttons then sit 28 apart
        // starting at top plus 82.
        top = Math.max(0, (height - 240) / 2);
        LocalPlayer player = Minecraft.getInstance().player;
        // Checked again on each init, using the dimension of the client's current level.
        boolean inMars = player != null
                && "astro:mars".equals(player.level().dimension().identifier().toString());
        Button call = Button.builder(Component.literal("CALL ROVER AT STATION"),
                        button -> {
                            RoverClient.send(1);
                            // Action buttons close to no screen rather than to the parent; only
                            // the back button returns to the parent.
                            Minecraft.getInstance().gui.setScreen(null);
                        })
                .bounds(left, top + 82, span, 24)
                .build();
        call.active = inMars;
        addRenderableWidget(call);
        Button park = Button.builder(Component.literal("PARK MY ROVER"),
                        button -> {
                            RoverClient.send(2);
                            Minecraft.getInstance().gui.setScreen(null);
                        })
                .bounds(left, top + 110, span, 24)
                .build();
        park.active = inMars;
        addRenderableWidget(park);
        addRenderableWidget(Button.builder(Component.literal("SHOW STATION / CONTROLS"),
                        button -> {
                            RoverClient.send(3);
                            Minecraft.getInstance().gui.setScreen(null);
                        })
                .bounds(left, top + 138, span, 24)
                .build());
        addRenderableWidget(Button.builder(Component.literal(parent == null
                        ? "BACK TO EXPLORING" : "BACK TO PREVIOUS MENU"),
                        button -> onClose())
                .bounds(left, top + 166, span, 24)
                .build());
        // Children keep insertion order, so index 2 is the station and controls button, which
        // takes focus when the call button is disabled.
        setFocused(call.active ? call : children().get(2));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // A null parent clears the screen and returns to play.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void text(GuiGraphicsExtractor graphics, String value, int y, int color) {
        // Each line is cut to the panel width less 16, keeping text inside the 8-pixel margins.
        graphics.text(font, font.plainSubstrByWidth(value, span - 16), left + 8, top + y,
                color, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta) {
        // The backdrop and panel are filled first, and the text after them; the call to super at
        // the end draws the buttons on top.
        graphics.fill(0, 0, width, height, 0xEE12141B);
        graphics.fill(left - 5, top + 3, left + span + 5, top + 238, 0xFF202734);
        text(graphics, "MARS ROVER / SIX WHEELS, ONE EXPLORER", 14, 0xFFFFB347);
        text(graphics, "Walk to the station. Right-click rover to ride.", 33, 0xFFEEF2FB);
        text(graphics, "W go  S brake/reverse  A D steer", 47, 0xFFEEF2FB);
        text(graphics, "SPACE stop  SHIFT step off  Full suit stays on", 61, 0xFFEEF2FB);
        text(graphics, "Time and suit oxygen continue in this menu.", 199, 0xFFC9B9A7);
        text(graphics, "Fan-made for Minecraft: Java Edition", 213, 0xFF9FAAB9);
        text(graphics, "Not an official Minecraft product", 225, 0xFF9FAAB9);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
