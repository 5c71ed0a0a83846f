/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag get(String key) { return tags.get(key); }
    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }
    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    /**
     * Typed readers: a numeric reader takes any numeric tag (converted), the string reader only a
     * string tag; a missing key or a tag of another kind gives the fallback.
     */
    public byte getByteOr(String key, byte fallback) { return (byte) number(key, fallback); }
    public int getIntOr(String key, int fallback) { return number(key, fallback); }
    public String getStringOr(String key, String fallback) { return tags.get(key) instanceof StringTag tag ? tag.value() : fallback; }

    private int number(String key, int fallback) {
        Tag tag = tags.get(key);
        return tag instanceof ByteTag value ? value.value() : tag instanceof IntTag value ? value.value() : fallback;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((key, tag) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return out.append('}').toString();
    }
}
