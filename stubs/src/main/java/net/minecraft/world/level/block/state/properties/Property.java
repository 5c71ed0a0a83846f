/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }
    public List<T> values() { return values; }

    /** Parses a value as written in a setblock state string, or null. */
    public T parse(String text) {
        for (T value : values) if (value.toString().equalsIgnoreCase(text)) return value;
        return null;
    }
}
