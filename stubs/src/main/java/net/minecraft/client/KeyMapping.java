/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A named binding to a key scancode (SDL/USB: 4 is A, 13 is J, 21 is R) that counts presses. */
public class KeyMapping {
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }
    public int key() { return key; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void click() { clickCount++; }

    public Component getTranslatedKeyMessage() { return Component.literal(keyName(key)); }

    public static String keyName(int scancode) {
        if (scancode >= 4 && scancode <= 29) return String.valueOf((char) ('A' + scancode - 4));
        if (scancode >= 30 && scancode <= 38) return String.valueOf((char) ('1' + scancode - 30));
        return scancode == 39 ? "0" : "Key " + scancode;
    }
}
