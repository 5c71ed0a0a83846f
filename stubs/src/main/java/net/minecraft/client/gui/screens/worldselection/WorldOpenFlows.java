/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;

/**
 * Opening a saved world. Every world opened here uses experimental settings (the mod's dimension
 * is data-driven), so the flow first asks whether to make a backup.
 */
public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource storage;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource storage) {
        this.minecraft = minecraft;
        this.storage = storage;
    }

    /**
     * Every open goes straight to the backup prompt in this stub, while the game shows that prompt
     * only for worlds with experimental features and loads other worlds at once.
     */
    public void openWorld(String levelId, Runnable onCancel) {
        LevelStorageSource.LevelStorageAccess access = storage.createAccess(levelId);
        askForBackup(access, false, () -> load(access), onCancel);
    }

    /**
     * Only prints the level id in this stub, while the game goes on to load the world and start
     * playing it.
     */
    private void load(LevelStorageSource.LevelStorageAccess access) {
        System.out.println("[world] loaded " + access.getLevelId());
    }

    /** Shows the experimental-settings prompt: back up and load, load, or cancel. */
    private void askForBackup(LevelStorageSource.LevelStorageAccess access, boolean backupRequired, Runnable runAfterBackup, Runnable onCancel) {
        minecraft.gui.setScreen(new Prompt(access, runAfterBackup, onCancel));
    }

    private final class Prompt extends Screen {
        private final LevelStorageSource.LevelStorageAccess access;
        private final Runnable load;
        private final Runnable cancel;

        Prompt(LevelStorageSource.LevelStorageAccess access, Runnable load, Runnable cancel) {
            super(Component.literal("Experimental Settings"));
            this.access = access;
            this.load = load;
            this.cancel = cancel;
        }

        @Override
        protected void init() {
            int left = width / 2 - 150;
            addRenderableWidget(Button.builder(Component.literal("Make Backup and Load"), button -> {
                minecraft.gui.setScreen(null);
                // The prompt's own button waits for its backup, then loads.
                EditWorldScreen.conditionallyMakeBackupAndShowToast(true, access).join();
                load.run();
            }).bounds(left, height / 2, 300, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Load"), button -> {
                minecraft.gui.setScreen(null);
                load.run();
            }).bounds(left, height / 2 + 24, 300, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> {
                minecraft.gui.setScreen(null);
                cancel.run();
            }).bounds(left, height / 2 + 48, 300, 20).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            graphics.fill(0, 0, width, height, 0xFF101010);
            String warning = "This world uses experimental settings that could stop working at any time.";
            graphics.text(font, title.getString(), (width - font.width(title.getString())) / 2, height / 2 - 40, 0xFFFFFFFF, false);
            graphics.text(font, warning, (width - font.width(warning)) / 2, height / 2 - 24, 0xFFFFFFFF, false);
            super.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }
}
