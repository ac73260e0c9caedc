/* Minecraft 1.21 stand-in: WorldChunk, whose sections are the bytes of its chunk data. */
package net.minecraft;

import java.util.function.Consumer;

public class class_2818 {
    private final class_1923 pos;
    byte[] sections;

    public class_2818(class_1937 world, class_1923 pos) { this.pos = pos; }

    public class_1923 method_12004() { return pos; }

    /** loadFromPacket: reads what class_6603.method_38591 wrote. */
    public void method_12224(class_2540 buf, class_2487 nbt, Consumer<class_6603.class_6605> consumer) {
        sections = new byte[buf.readableBytes()];
        buf.readBytes(sections);
    }
}
