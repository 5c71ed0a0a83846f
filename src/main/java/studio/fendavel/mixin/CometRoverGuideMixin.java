/*
 * Replaces the rover topic's description in the expedition guide's topic list with instructions
 * for calling, driving and parking the rover.
 */
package studio.fendavel.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "studio.fendavel.ExpeditionGuideScreen", remap = false)
public abstract class CometRoverGuideMixin {
    /**
     * The constant must match the target's string literal exactly, character for character. With
     * require = 1, the mixin fails to apply when no such literal is found, instead of silently
     * leaving the old text.
     */
    @ModifyConstant(
        method = "buildTopics",
        constant = @Constant(stringValue = "Maintenance/cargo interpretation; no piloted rover, vehicle service or new repair simulation.\nApproach 30, 77, -29. Raised Y77 reference, not a ground-level button.\nEVA: no registered safe core here. Keep the full genuine set worn.\nVanilla workstations and ordinary empty parts/cargo storage.\nReference displays and ordinary furniture; only named activities add discoveries."),
        require = 1
    )
    private String comet$roverDescription(String upstream) {
        // The incoming text is ignored and a fixed four-line text is returned instead, keeping the
        // newline-separated layout of the matched literal.
        return "Maintenance and cargo displays. The six-wheel driveable rover is called at the marked Rover Station beside the Mars rocket pad.\n"
            + "Open the Rover menu, choose CALL ROVER, then right-click your rover. W/S drive and brake; A/D steer; SPACE stops; SHIFT steps off. Full genuine pressure gear stays worn.\n"
            + "The rover parks when you leave, change planet, die or stop the game. It does not refill oxygen or complete missions.\n"
            + "M11 is a raised reference/display hangar, not a repair simulation or an additional mission.";
    }
}
