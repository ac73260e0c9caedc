/* Minecraft 1.21 stand-in: ChunkData. */
package net.minecraft;

public class class_6603 {
    /**
     * Writes only the raw section bytes, without the heightmaps or block entities of Minecraft's
     * chunk data.
     */
    public static void method_38591(class_2540 buf, class_2818 chunk) { buf.writeBytes(chunk.sections); }

    public interface class_6605 {
    }
}
