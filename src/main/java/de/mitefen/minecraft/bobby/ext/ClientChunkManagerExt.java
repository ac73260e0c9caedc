/*
 * Extra operations reached by casting the result of method_2935 to this interface, as
 * MinecraftClientMixin does to fetch the FakeChunkManager or close it.
 */
package de.mitefen.minecraft.bobby.ext;

import de.mitefen.minecraft.bobby.FakeChunkManager;
import de.mitefen.minecraft.bobby.VisibleChunksTracker;

public interface ClientChunkManagerExt {
    FakeChunkManager bobby_getFakeChunkManager();

    VisibleChunksTracker bobby_getRealChunksTracker();

    void bobby_close();

    void bobby_onFakeChunkAdded(int x, int z);

    void bobby_onFakeChunkRemoved(int x, int z, boolean unload);
}
