/*
 * Adds a MARS ROVER button to the observatory and equipment screens. After init, it finds their
 * back button, shrinks it, and places a new button in the freed space that opens RoverScreen.
 */
package studio.fendavel.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.fendavel.rover.RoverScreen;

@Mixin(targets = {"studio.fendavel.ObservatoryScreen", "studio.fendavel.EquipmentScreen"}, remap = false)
public abstract class CometRoverMenuMixin extends Screen {
    // Needed only because the mixin extends Screen, which gives the injected code access to
    // children() and addRenderableWidget.
    protected CometRoverMenuMixin(Component title) { super(title); }

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void comet$roverMenu(CallbackInfo callback) {
        Button host = null;
        // If several labels match, the last one found becomes the host.
        for (GuiEventListener child : children()) {
            if (!(child instanceof Button button)) continue;
            String label = button.getMessage().getString();
            if (label.equals("BACK TO EXPLORATION") || label.equals("BACK TO MISSION CONTROL")) host = button;
            else if (label.equals("BACK TO EQUIPMENT")) host = button;
        }
        // Screens without a back button, or with one narrower than 244, are left unchanged.
        if (host == null || host.getWidth() < 244) return;
        int x = host.getX();
        int y = host.getY();
        int width = host.getWidth();
        int height = host.getHeight();
        // For a width of 300, the back button becomes 204 wide and the 92-wide rover button starts
        // at x + 208, leaving a 4-pixel gap and keeping the same right edge.
        host.setWidth(width - 96);
        addRenderableWidget(Button.builder(Component.literal("MARS ROVER"),
            button -> Minecraft.getInstance().gui.setScreen(new RoverScreen(this)))
            .bounds(x + width - 92, y, 92, height).build());
    }
}
