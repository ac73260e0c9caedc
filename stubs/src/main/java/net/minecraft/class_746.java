/* Minecraft 1.21 stand-in: ClientPlayerEntity, known by its chunk. */
package net.minecraft;

public class class_746 {
    /** Stand-in's own: the chunk that the player stands in. */
    public class_1923 chunkPos = new class_1923(0, 0);

    public class_1923 method_31476() { return chunkPos; }
}
