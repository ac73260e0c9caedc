/* Minecraft 1.21 stand-in: LightUpdateS2CPacket, for one chunk column. */
package net.minecraft;

public class class_2676 {
    private final int x;
    private final int z;

    public class_2676(int x, int z) { this.x = x; this.z = z; }

    public int method_11558() { return x; }

    public int method_11554() { return z; }
}
