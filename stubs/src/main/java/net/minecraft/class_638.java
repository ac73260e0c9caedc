/* Minecraft 1.21 stand-in: ClientWorld, which creates its chunk manager. */
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_631 chunkManager;

    public class_638(class_5321<class_1937> key, int loadDistance) {
        super(key);
        chunkManager = new class_631(this, loadDistance);
    }

    public class_631 method_2935() { return chunkManager; }
}
