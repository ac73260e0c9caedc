/*
 * Serves the chunks that the server unloaded as fake chunks, one manager a client world; save
 * writes a real chunk, and completeSaves waits for every pending save.
 */
package de.mitefen.minecraft.bobby;

import de.mitefen.minecraft.bobby.ext.ClientChunkManagerExt;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import net.minecraft.*;

import org.jetbrains.annotations.Nullable;

public class FakeChunkManager {
    private static final List<CompletableFuture<Void>> pendingSaves = new ArrayList<>();

    private final class_638 world;
    private final ClientChunkManagerExt chunkManager;
    private final @Nullable Worlds worlds;
    private final FakeChunkStorage storage;
    private final Map<Long, class_2818> fakeChunks = new HashMap<>();

    /** Opens the storage of world's dimension, in the server's Worlds or, in singleplayer, its own. */
    public FakeChunkManager(class_638 world, class_631 chunkManager) {
        this.world = world;
        this.chunkManager = (ClientChunkManagerExt) chunkManager;
        class_310 client = class_310.method_1551();
        class_2960 id = world.method_27983().method_29177();
        String dimension = id.method_12836() + "/" + id.method_12832();
        Path root = client.field_1697.toPath().resolve(".bobby");
        class_642 server = client.method_1558();
        worlds = server != null ? Worlds.getFor(root.resolve(server.field_3761.replaceAll("[^\\w.-]", "_"))) : null;
        storage = worlds != null ? worlds.getStorage(dimension) : FakeChunkStorage.getFor(root.resolve("local/" + dimension));
    }

    /**
     * Drops the fake chunks beyond the view distance from the player or under a real chunk, then
     * loads saved ones within it, nearest first, while blocking or shouldKeepTicking is true.
     */
    public void update(boolean blocking, BooleanSupplier shouldKeepTicking) {
        class_310 client = class_310.method_1551();
        class_1923 center = client.field_1724.method_31476();
        int distance = client.field_1690.method_42503().method_41753();
        VisibleChunksTracker realChunks = chunkManager.bobby_getRealChunksTracker();

        for (Iterator<class_2818> it = fakeChunks.values().iterator(); it.hasNext(); ) {
            class_1923 pos = it.next().method_12004();
            boolean replaced = realChunks.contains(pos.method_8324());
            if (replaced || Math.max(Math.abs(pos.field_9181 - center.field_9181), Math.abs(pos.field_9180 - center.field_9180)) > distance) {
                it.remove();
                chunkManager.bobby_onFakeChunkRemoved(pos.field_9181, pos.field_9180, !replaced);
            }
        }

        for (int ring = 0; ring <= distance; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                // Between its first and last columns a ring holds two chunks a column.
                for (int dz = -ring; dz <= ring; dz += Math.abs(dx) == ring ? 1 : 2 * ring) {
                    int x = center.field_9181 + dx;
                    int z = center.field_9180 + dz;
                    long pos = class_1923.method_8331(x, z);
                    byte[] data = realChunks.contains(pos) || fakeChunks.containsKey(pos) ? null : storage.load(x, z);
                    if (data == null) {
                        continue;
                    }
                    class_2818 chunk = new class_2818(world, new class_1923(x, z));
                    chunk.method_12224(new class_2540(Unpooled.wrappedBuffer(data)), new class_2487(), visitor -> { });
                    fakeChunks.put(pos, chunk);
                    chunkManager.bobby_onFakeChunkAdded(x, z);
                    if (!blocking && !shouldKeepTicking.getAsBoolean()) {
                        return;
                    }
                }
            }
        }
    }

    /** The fake chunk at x, z, or null. */
    public @Nullable class_2818 getChunk(int x, int z) {
        return fakeChunks.get(class_1923.method_8331(x, z));
    }

    /** Saves the sections of chunk; completeSaves waits for the write. */
    public void save(class_2818 chunk) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        class_6603.method_38591(buf, chunk);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        class_1923 pos = chunk.method_12004();
        pendingSaves.add(storage.save(pos.field_9181, pos.field_9180, data));
    }

    /** Waits until every pending save is written. */
    public static void completeSaves() {
        pendingSaves.forEach(CompletableFuture::join);
        pendingSaves.clear();
    }

    /** The storage that this manager opened itself in singleplayer, else none. */
    public Collection<FakeChunkStorage> getOwnStorages() {
        return worlds == null ? List.of(storage) : List.of();
    }

    /** The Worlds of this world's server; null in singleplayer. */
    public @Nullable Worlds getWorlds() {
        return worlds;
    }

    /** Drops the fake chunks. */
    public void close() {
        fakeChunks.clear();
    }
}
