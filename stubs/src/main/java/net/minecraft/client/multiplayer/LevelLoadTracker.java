/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.multiplayer;

/** How far the world's preparation has come, when that is known. */
public class LevelLoadTracker {
    private final float progress;

    public LevelLoadTracker(float progress) {
        this.progress = progress;
    }

    public boolean hasProgress() { return progress >= 0; }
    public float progress() { return progress; }
}
