/* Fabric Loader stand-in: FabricLoader, answering from the fabric.mod.json files on the class path. */
package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.Knot;

public interface FabricLoader {
    /** Whether a fabric.mod.json on the class path has id as its id or under provides. */
    boolean isModLoaded(String id);

    /** The loader of this run. */
    static FabricLoader getInstance() {
        return id -> Knot.fromMods("id", "provides").contains(id);
    }
}
