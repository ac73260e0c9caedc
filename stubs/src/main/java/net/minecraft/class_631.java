/* Minecraft 1.21 stand-in: ClientChunkManager, keeping the chunks that the server sends. */
package net.minecraft;

import java.util.*;
import java.util.function.Consumer;

public class class_631 {
    private final class_638 world;
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final class_3568 lightingProvider = new class_3568();

    /**
     * Ignores loadDistance, by which Minecraft sizes its chunk map.
     */
    public class_631(class_638 world, int loadDistance) { this.world = world; }

    /**
     * Minecraft returns null outside that radius; this stub stores any.
     */
    public class_2818 method_16020(int x, int z, class_2540 buf, class_2487 nbt, Consumer<class_6603.class_6605> consumer) {
        class_2818 chunk = new class_2818(world, new class_1923(x, z));
        chunk.method_12224(buf, nbt, consumer);
        chunks.put(class_1923.method_8331(x, z), chunk);
        return chunk;
    }

    public void method_2859(class_1923 pos) { chunks.remove(pos.method_8324()); }

    /** getChunk: null where none is loaded */
    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) { return chunks.get(class_1923.method_8331(x, z)); }

    public class_3568 method_12130() { return lightingProvider; }
}
