// Stand-in for Minecraft's CompoundTag (type 10): named tags; a UUID is kept as its text.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.m_7060_() == type;
    }

    /** An absent key, another type or a list of other elements gives a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == elementType)) return list;
        return new ListTag();
    }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    public void m_128473_(String key) { tags.remove(key); }

    /**
     * Only a ByteTag counts here; the game's method reads any numeric tag as a byte, so a nonzero
     * int would also be true.
     */
    public boolean m_128471_(String key) { return tags.get(key) instanceof ByteTag b && b.data != 0; }

    public void m_128379_(String key, boolean value) { tags.put(key, new ByteTag((byte) (value ? 1 : 0))); }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.data : ""; }

    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    public UUID m_128342_(String key) { return UUID.fromString(m_128461_(key)); }

    public void m_128362_(String key, UUID value) { m_128359_(key, value.toString()); }

    @Override
    public byte m_7060_() { return 10; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        tags.forEach((key, tag) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return text.append('}').toString();
    }
}
