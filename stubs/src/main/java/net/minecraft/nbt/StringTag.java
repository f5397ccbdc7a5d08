// Stand-in for Minecraft's StringTag (type 8).
package net.minecraft.nbt;

public class StringTag implements Tag {
    final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override
    public byte m_7060_() { return 8; }

    @Override
    public Tag m_6426_() { return this; }

    /**
     * Quotes with double quotes and escapes nothing, unlike Minecraft, which escapes the text and
     * uses single quotes when it holds a double quote.
     */
    @Override
    public String toString() { return "\"" + data + "\""; }
}
