/* Minecraft 1.21 stand-in: PacketByteBuf, a netty ByteBuf with the calls that the mod makes. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) { this.parent = parent; }

    public int readableBytes() { return parent.readableBytes(); }

    public ByteBuf readBytes(byte[] dst) { return parent.readBytes(dst); }

    public ByteBuf writeBytes(byte[] src) { return parent.writeBytes(src); }
}
