/*
 * Before the observatory screen handles an action or opens a tab, tells MissionGuidanceClient
 * which objective to focus by translating action ids into objective indices.
 */
package studio.fendavel.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.fendavel.guidance.MissionGuidanceClient;

@Mixin(targets = "studio.fendavel.ObservatoryScreen", remap = false)
public abstract class CometGuidanceFocusMixin {
    @Inject(method = "act", at = @At("HEAD"), require = 1)
    private void comet$focusAction(int id, String detail, CallbackInfo callback) {
        // Ids 40–43, 45–47 and 49–51 map onto the consecutive indices 0–9, and id 67 maps onto 10.
        // For example, 46 gives 46 − 41 = 5, while 44 gives -1.
        int objective = id >= 40 && id <= 43 ? id - 40
            : id >= 45 && id <= 47 ? id - 41
                : id >= 49 && id <= 51 ? id - 42
                    : id == 67 ? 10 : -1;
        // Ids 20, 30 and 31 have no objective but still trigger a focus call, passing -1.
        if (objective >= 0 || id == 20 || id == 30 || id == 31) MissionGuidanceClient.focus(objective);
    }

    @Inject(method = "openTab", at = @At("HEAD"), require = 1)
    private void comet$focusControl(int tab, CallbackInfo callback) {
        if (tab == 0) MissionGuidanceClient.focus(-1);
    }
}
