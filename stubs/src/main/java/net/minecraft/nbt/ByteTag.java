// Stand-in for Minecraft's ByteTag (type 1), which holds booleans.
package net.minecraft.nbt;

public class ByteTag implements Tag {
    final byte data;

    ByteTag(byte data) { this.data = data; }

    @Override
    public byte m_7060_() { return 1; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public String toString() { return data + "b"; }
}
