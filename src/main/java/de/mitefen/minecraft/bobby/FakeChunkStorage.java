/*
 * The saved chunks of one dimension, a file each in one folder, written and read in order on the
 * storage's own IO thread. The saved positions are listed when it opens, so a miss reads no disk.
 */
package de.mitefen.minecraft.bobby;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import net.minecraft.class_1923;

import org.apache.logging.log4j.*;
import org.jetbrains.annotations.Nullable;

public class FakeChunkStorage {
    private static final Logger LOGGER = LogManager.getLogger("Bobby");
    private static final Map<Path, FakeChunkStorage> active = new HashMap<>();

    private final Path folder;
    private final Set<Long> savedChunks = new HashSet<>();
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    private FakeChunkStorage(Path folder) {
        this.folder = folder;
        String[] files = folder.toFile().list();
        for (String file : files != null ? files : new String[0]) {
            String[] xz = file.split("[_.]");
            savedChunks.add(class_1923.method_8331(Integer.parseInt(xz[0]), Integer.parseInt(xz[1])));
        }
    }

    /** The open storage of folder, opened on first use. */
    public static FakeChunkStorage getFor(Path folder) {
        return active.computeIfAbsent(folder, FakeChunkStorage::new);
    }

    /** The saved bytes of the chunk at x, z, read after the saves queued before; null if none. */
    public byte @Nullable [] load(int x, int z) {
        if (!savedChunks.contains(class_1923.method_8331(x, z))) {
            return null;
        }
        try {
            return io.submit(() -> Files.readAllBytes(file(x, z))).get();
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.warn("Could not load chunk {}, {} from {}", x, z, folder, e);
            return null;
        }
    }

    /** Writes data as the chunk at x, z on the IO thread. */
    public CompletableFuture<Void> save(int x, int z, byte[] data) {
        savedChunks.add(class_1923.method_8331(x, z));
        return CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(folder);
                Files.write(file(x, z), data);
            } catch (IOException e) {
                LOGGER.warn("Could not save chunk {}, {} to {}", x, z, folder, e);
            }
        }, io);
    }

    private Path file(int x, int z) {
        return folder.resolve(x + "_" + z + ".bin");
    }

    /** Unregisters this storage and ends its IO thread once the queued saves are written. */
    public void close() {
        active.remove(folder, this);
        io.shutdown();
    }

    /** Closes every open storage. */
    public static void closeAll() {
        closeAllExcept(Set.of());
    }

    /** Closes every open storage but those in keep. */
    public static void closeAllExcept(Set<FakeChunkStorage> keep) {
        List.copyOf(active.values()).stream().filter(storage -> !keep.contains(storage)).forEach(FakeChunkStorage::close);
    }
}
