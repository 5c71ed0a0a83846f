/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity implements net.minecraft.world.scores.ScoreHolder {
    /** The player's size, as an entity type of its own. */
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>of((type, level) -> null, net.minecraft.world.entity.MobCategory.MISC).sized(0.6f, 1.8f).build(null);

    private final String name;
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private boolean shiftKeyDown;

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
        // Derived from the name in offline-player form; Minecraft's Player takes its UUID from its
        // game profile.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public Component getName() { return Component.literal(name); }
    @Override public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSecondaryUseActive() { return shiftKeyDown; }
}
