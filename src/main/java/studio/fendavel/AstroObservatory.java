/*
 * Common entry point that registers pressure equipment, pressure ports and the observatory
 * network, in that order.
 */
package studio.fendavel;

import net.fabricmc.api.ModInitializer;

public final class AstroObservatory implements ModInitializer {
    @Override
    public void onInitialize() {
        PressureEquipment.register();
        PressurePorts.register();
        ObservatoryNetwork.register();
    }
}
