/*
 * Stand-in for the game's host (see README): the example console's world and player verbs, as a
 * datapack or the player would set things up: give, inv, setblock, use, interact, input, sneak,
 * kill, entities, render, particles.
 */
package net.minecraft.standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Each verb acts directly on the console's server player, its level and the client copies rather
 * than going through the game's commands or packets, and several verbs do less than the game
 * action they are named after, as noted below.
 */
final class WorldVerbs {
    private WorldVerbs() {}

    private static final Map<String, EquipmentSlot> SLOTS = Map.of("head", EquipmentSlot.HEAD, "chest", EquipmentSlot.CHEST,
            "legs", EquipmentSlot.LEGS, "feet", EquipmentSlot.FEET, "offhand", EquipmentSlot.OFFHAND);
    @SuppressWarnings("rawtypes")
    private static final Map<Object, EntityRenderer> RENDERERS = new HashMap<>();

    static void register(Console console) {
        console.verb("give", args -> {
            ServerPlayer player = console.player();
            int open = args[1].indexOf('[');
            ItemStack stack = new ItemStack(Items.byId(open < 0 ? args[1] : args[1].substring(0, open)),
                    args.length > 2 ? Integer.parseInt(args[2]) : 1);
            if (open >= 0) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(parseData(args[1].substring(open + 1, args[1].length() - 1))));
            // Unlike the game's give command, which adds the stack to the inventory, this
            // overwrites the named slot (a number or a SLOTS key) and discards whatever was there.
            EquipmentSlot slot = SLOTS.get(args[0].toLowerCase(Locale.ROOT));
            if (slot != null) player.setItemSlot(slot, stack);
            else player.getInventory().setItem(Integer.parseInt(args[0]), stack);
        });
        console.verb("inv", args -> {
            ServerPlayer player = console.player();
            for (int slot = 0; slot < 36; slot++) print(Integer.toString(slot), player.getInventory().getItem(slot));
            for (Map.Entry<String, EquipmentSlot> slot : SLOTS.entrySet().stream().sorted(Map.Entry.comparingByValue()).toList()) {
                print(slot.getKey(), player.getItemBySlot(slot.getValue()));
            }
        });
        console.verb("setblock", args -> {
            BlockPos pos = new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            console.player().level().setBlock(pos, parseState(args[3]), 3);
        });
        console.verb("use", args -> {
            BlockPos pos = new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), pos);
            ClientLevel clientLevel = console.client().level;
            InteractionResult result = UseBlockCallback.fire(console.client().player, clientLevel, InteractionHand.MAIN_HAND, hit);
            if (result == InteractionResult.PASS) {
                ServerPlayer player = console.player();
                result = UseBlockCallback.fire(player, player.level(), InteractionHand.MAIN_HAND, hit);
                BlockState state = player.level().getBlockState(pos);
                // When both callbacks pass, only an unpowered button reacts; the game would
                // instead run the targeted block's own use action for any block.
                if (result == InteractionResult.PASS && state.getBlock() instanceof ButtonBlock button && !state.getValue(ButtonBlock.POWERED)) {
                    button.press(state, player.level(), pos, player);
                    result = InteractionResult.SUCCESS;
                }
            }
            System.out.println("[use] " + pos + " " + console.player().level().getBlockState(pos) + ": " + result);
        });
        console.verb("interact", args -> {
            // The client sees what the server holds before the player clicks.
            console.mirror();
            ServerPlayer player = console.player();
            Entity nearest = null;
            for (Entity entity : player.level().entities()) {
                if (entity instanceof Player || entity.isRemoved() || player.distanceToSqr(entity) > 36) continue;
                if (nearest == null || player.distanceToSqr(entity) < player.distanceToSqr(nearest)) nearest = entity;
            }
            if (nearest == null) {
                System.out.println("[interact] nothing within reach");
                return;
            }
            Entity copy = console.copyOf(nearest);
            InteractionResult client = copy == null ? InteractionResult.PASS
                    : copy.interact(console.client().player, InteractionHand.MAIN_HAND, copy.position());
            InteractionResult result = nearest.interact(player, InteractionHand.MAIN_HAND, nearest.position());
            console.mirror();
            System.out.println("[interact] " + nearest.getType() + " " + nearest.getId() + ": client " + client + ", server " + result
                    + (player.isPassenger() ? ", riding" : ""));
        });
        console.verb("input", args -> {
            String keys = String.join(" ", args).toLowerCase(Locale.ROOT);
            console.player().setLastClientInput(new Input(has(args, "w"), has(args, "s"), has(args, "a"), has(args, "d"),
                    has(args, "space")));
            // Holding shift on foot is sneaking, which turns a right-click into the secondary use.
            console.player().setShiftKeyDown(has(args, "shift"));
            console.client().player.setShiftKeyDown(has(args, "shift"));
            System.out.println("[input] " + (keys.isEmpty() ? "none" : keys));
        });
        console.verb("sneak", args -> {
            ServerPlayer player = console.player();
            if (player.isPassenger()) player.stopRiding();
            console.mirror();
            System.out.println("[server] Dev at " + player.position() + (player.isPassenger() ? ", riding" : ""));
        });
        console.verb("kill", args -> {
            ServerPlayer player = console.player();
            if (player.isPassenger()) player.stopRiding();
            // Unlike the game, no death screen or respawn at the spawn point follows: the death
            // listeners are fired by hand with a generic kill source, and health is set back to 20
            // on the spot.
            player.setHealth(0);
            System.out.println("[chat] Dev died");
            for (ServerLivingEntityEvents.AfterDeath listener : ServerLivingEntityEvents.AFTER_DEATH.listeners()) {
                listener.afterDeath(player, DamageSource.GENERIC_KILL);
            }
            player.setHealth(20);
            System.out.println("[server] Dev respawned where they fell");
        });
        console.verb("entities", args -> {
            for (Entity entity : console.player().level().entities()) {
                System.out.println("[entity] " + Console.name(entity) + " " + entity.getId() + " at " + entity.position()
                        + " yaw " + String.format(Locale.ROOT, "%.1f", entity.getYRot())
                        + (entity.isVehicle() ? " carrying " + entity.getPassengers().get(0).getName().getString() : ""));
            }
        });
        console.verb("render", args -> {
            for (Entity copy : console.client().level.entities()) render(copy);
        });
        console.verb("particles", args -> {
            ClientLevel level = console.client().level;
            for (ClientLevel.Particle particle : level.particles()) {
                System.out.println(String.format(Locale.ROOT, "[particle] %s %.2f %.2f %.2f", particle.type(), particle.x(), particle.y(), particle.z()));
            }
            System.out.println("[particle] " + level.particles().size() + " in all");
            level.particles().clear();
        });
    }

    private static boolean has(String[] args, String key) {
        for (String arg : args) if (arg.equalsIgnoreCase(key)) return true;
        return false;
    }

    private static void print(String slot, ItemStack stack) {
        if (stack.isEmpty()) return;
        StringBuilder line = new StringBuilder("[inv] ").append(slot).append(": ").append(stack);
        if (stack.get(DataComponents.CUSTOM_NAME) != null) line.append(" name=\"").append(stack.get(DataComponents.CUSTOM_NAME).getString()).append('"');
        if (stack.get(DataComponents.CUSTOM_DATA) != null) line.append(" data=").append(stack.get(DataComponents.CUSTOM_DATA));
        if (stack.get(DataComponents.EQUIPPABLE) != null) line.append(" equippable=").append(stack.get(DataComponents.EQUIPPABLE));
        System.out.println(line);
    }

    /**
     * Parses the item syntax custom_data={key:value,...} as give does: 1b a byte, 1 an int,
     * "text" a string.
     */
    private static CompoundTag parseData(String text) {
        if (!text.startsWith("custom_data={") || !text.endsWith("}")) throw new IllegalArgumentException("Expected custom_data={...}: " + text);
        CompoundTag tag = new CompoundTag();
        String body = text.substring("custom_data={".length(), text.length() - 1);
        if (body.isEmpty()) return tag;
        // Only byte, int and quoted string values are read, and the body is split on every comma,
        // so a quoted string holding a comma breaks apart, whereas the game's SNBT reader accepts
        // more types and quoting.
        for (String pair : body.split(",")) {
            String[] kv = pair.split(":", 2);
            String value = kv[1];
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) tag.putString(kv[0], value.substring(1, value.length() - 1));
            else if (value.endsWith("b")) tag.putByte(kv[0], Byte.parseByte(value.substring(0, value.length() - 1)));
            else tag.putInt(kv[0], Integer.parseInt(value));
        }
        return tag;
    }

    /** Parses id[key=value,...] as setblock does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static BlockState parseState(String text) {
        int open = text.indexOf('[');
        Block block = Blocks.byId(open < 0 ? text : text.substring(0, open));
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        // A property given twice keeps its last value, whereas the game's block state parser
        // rejects a duplicate property.
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            Property property = block.properties().stream().filter(p -> p.getName().equals(kv[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Block " + block + " has no property " + kv[0]));
            Comparable value = property.parse(kv[1]);
            if (value == null) throw new IllegalArgumentException("Bad value " + kv[1] + " for " + kv[0]);
            state = state.setValue(property, value);
        }
        return state;
    }

    /** Runs the entity's renderer and prints every item model it submits. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void render(Entity entity) {
        EntityRendererProvider provider = EntityRendererRegistry.get(entity.getType());
        if (provider == null) return;
        EntityRenderer renderer = RENDERERS.computeIfAbsent(entity.getType(), type -> provider.create(new EntityRendererProvider.Context()));
        EntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 1.0f);
        SubmitNodeCollector nodes = new SubmitNodeCollector();
        PoseStack pose = new PoseStack();
        renderer.submit(state, pose, nodes, new CameraRenderState());
        System.out.println("[render] " + entity.getType() + " " + entity.getId() + ": " + nodes.items().size() + " models"
                + (pose.clear() ? "" : ", pose stack left unbalanced"));
        for (SubmitNodeCollector.ItemSubmit item : nodes.items()) {
            Matrix4f matrix = item.pose();
            Vector3f at = matrix.getTranslation(new Vector3f());
            Vector3f scale = matrix.getScale(new Vector3f());
            // Read as a turn about Y followed by a roll about X: the model's x axis gives the yaw,
            // its y and z axes the roll (no wrap ambiguity, and a uniform scale cancels out).
            double yaw = Math.toDegrees(Math.atan2(-matrix.m02(), matrix.m00()));
            double roll = Math.toDegrees(Math.atan2(-matrix.m21(), matrix.m11()));
            System.out.println(String.format(Locale.ROOT,
                    "  %s at %.2f %.2f %.2f scale %.2f yaw %.1f roll %.1f light block %d sky %d",
                    item.model(), at.x, at.y, at.z, scale.x, yaw, roll,
                    (item.light() >> 4) & 15, (item.light() >> 20) & 15));
        }
    }
}
