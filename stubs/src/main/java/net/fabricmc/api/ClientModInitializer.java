/* Stand-in for Fabric Loader (see README): only the members this mod calls. */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
