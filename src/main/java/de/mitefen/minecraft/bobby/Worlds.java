/* The saved worlds of one server: a folder with a FakeChunkStorage a dimension. */
package de.mitefen.minecraft.bobby;

import java.nio.file.Path;
import java.util.*;

public class Worlds {
    private static final Map<Path, Worlds> active = new HashMap<>();

    private final Path folder;
    private final Map<String, FakeChunkStorage> storages = new HashMap<>();

    private Worlds(Path folder) {
        this.folder = folder;
    }

    /** The open Worlds of folder, opened on first use. */
    public static Worlds getFor(Path folder) {
        return active.computeIfAbsent(folder, Worlds::new);
    }

    /** The storage of dimension, a "namespace/path" folder, opened on first use. */
    public FakeChunkStorage getStorage(String dimension) {
        return storages.computeIfAbsent(dimension, name -> FakeChunkStorage.getFor(folder.resolve(name)));
    }

    /** The storages that getStorage opened. */
    public Collection<FakeChunkStorage> getOwnStorages() {
        return storages.values();
    }

    /** Unregisters this Worlds. */
    public void close() {
        active.remove(folder, this);
    }

    /** Closes every open Worlds. */
    public static void closeAll() {
        closeAllExcept(Set.of());
    }

    /** Closes every open Worlds but those in keep. */
    public static void closeAllExcept(Set<Worlds> keep) {
        List.copyOf(active.values()).stream().filter(worlds -> !keep.contains(worlds)).forEach(Worlds::close);
    }
}
