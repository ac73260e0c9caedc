/* The mod's jobs through a client that Knot mixed. The log is captured first: leak fixes warn once. */
package de.mitefen.minecraft.bobby;

import static org.junit.jupiter.api.Assertions.*;

import com.goby56.wakes.simulation.WakeHandler;
import com.nettakrim.spyglass_astronomy.SpyglassAstronomyClient;
import de.mitefen.minecraft.bobby.ext.ClientChunkManagerExt;
import folk.sisby.euphonium.EuphoniumWorld;
import io.netty.buffer.Unpooled;
import java.io.*;
import java.nio.file.*;
import java.util.Set;
import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import visuality.event.CirclesOnWaterEvent;

class BobbyTest {
    /**
     * The log is static, so it holds the output of every test in the class; an exact count such as
     * the ones in the last test covers the whole run.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @TempDir
    Path dir;
    private class_310 client;

    @BeforeAll
    static void captureLog() {
        System.setOut(new PrintStream(log, true));
    }

    @BeforeEach
    void connect() {
        // Each test gets a fresh client in its own temp folder, connected to server "s", so
        // saved() looks under .bobby/s.
        client = new class_310(dir.toFile());
        client.connect(new class_642("s"));
    }

    @Test
    void renderServesSavedChunksAsFakeOnes() throws Exception {
        // The file 1_0.bin holds the single byte 1, which becomes the fake chunk's sections.
        save(1);
        class_638 world = join();
        client.render(true);
        assertArrayEquals(new byte[] {1}, served(world, 1));
        // No file exists for chunk 2, so no fake chunk is served there.
        assertNull(chunk(world, 2));
    }

    @Test
    void unloadedChunksAreSavedAndGiveWayToRealOnes() throws Exception {
        class_638 world = join();
        send(world, 1, 7);
        // Unloading the real chunk saves byte 7; load then waits on the IO thread behind that
        // save, so the next render reads it back.
        world.method_2935().method_2859(new class_1923(1, 0));
        client.render(true);
        assertArrayEquals(new byte[] {7}, served(world, 1));
        // Once a real chunk arrives at 1, the next render drops the fake one.
        send(world, 1, 8);
        client.render(true);
        assertNull(((ClientChunkManagerExt) world.method_2935()).bobby_getFakeChunkManager().getChunk(1, 0));
        // After this join the disk holds 8, the bytes of the real chunk the first world still had.
        join();
        assertArrayEquals(new byte[] {8}, Files.readAllBytes(saved(1)));
    }

    @Test
    void joiningClosesWhatTheJoiningWorldDoesNotOwn() {
        join();
        Worlds worlds = worlds();
        FakeChunkStorage storage = storage();
        // The second world is on the same server, so it shares the Worlds and storage; joining it
        // again closes nothing and saves nothing.
        class_638 second = join();
        send(second, 1, 7);
        client.joinWorld(second, null);
        assertSame(worlds, worlds());
        assertSame(storage, storage());
        assertFalse(Files.exists(saved(1)));
        // Joining on server "t" closes the old world, which saves chunk 1, and later getFor calls
        // build new instances.
        client.connect(new class_642("t"));
        join();
        assertTrue(Files.exists(saved(1)));
        assertNotSame(worlds, worlds());
        assertNotSame(storage, storage());
    }

    @Test
    void disconnectClosesTheWorldOnceAndEveryStorage() throws Exception {
        // The test runs once for each disconnect overload; connect() starts it afresh, so the
        // first pass connects twice.
        for (int overload = 1; overload <= 2; overload++) {
            connect();
            class_638 world = join();
            FakeChunkStorage storage = storage();
            send(world, 1, overload);
            send(world, 2, overload);
            // Chunk 1 is saved on unload, and chunk 2 is saved only by the disconnect, which must
            // also log exactly one closing.
            world.method_2935().method_2859(new class_1923(1, 0));
            int closes = count("leak-fixes for a closing");
            if (overload == 1) {
                client.disconnect(null);
            } else {
                client.disconnect(null, true);
            }
            assertEquals(closes + 1, count("leak-fixes for a closing"));
            assertArrayEquals(new byte[] {(byte) overload}, Files.readAllBytes(saved(1)));
            assertArrayEquals(new byte[] {(byte) overload}, Files.readAllBytes(saved(2)));
            assertNotSame(storage, storage());
        }
    }

    @Test
    void unloadedFakeChunksLoseTheirLightAtTheNextLightUpdate() throws Exception {
        save(0);
        save(12);
        class_638 world = join();
        Set<Long> lit = world.method_2935().method_12130().enabledColumns;
        // A frame loads one saved chunk at least. Then 0 leaves the view distance and 12 turns real.
        client.render(true);
        client.render(true);
        send(world, 12, 8);
        // At chunk 13 the player is more than the view distance from chunk 0, and chunk 12 is now
        // real.
        client.field_1724.chunkPos = new class_1923(13, 0);
        client.render(true);
        // The removed chunk keeps its light until a light update packet flushes the queue.
        assertTrue(lit.contains(class_1923.method_8331(0, 0)));
        client.method_1562().method_11143(new class_2676(5, 5));
        assertFalse(lit.contains(class_1923.method_8331(0, 0)));
        // Chunk 12 was replaced rather than unloaded, so it keeps its light.
        assertTrue(lit.contains(class_1923.method_8331(12, 0)));
    }

    @Test
    void leakFixesResetOnlyTheDeclaredModsStatics() {
        join();
        // The chained assignment sets all four statics to "leak".
        WakeHandler.INSTANCE = EuphoniumWorld.handler = CirclesOnWaterEvent.player = SpyglassAstronomyClient.world = "leak";
        join();
        assertNull(WakeHandler.INSTANCE);
        assertNull(EuphoniumWorld.handler);
        EuphoniumWorld.handler = "leak";
        join();
        assertNull(EuphoniumWorld.handler);
        client.disconnect(null);
        assertNull(CirclesOnWaterEvent.player);
        CirclesOnWaterEvent.player = "leak";
        join();
        client.disconnect(null);
        assertNull(CirclesOnWaterEvent.player);
        // SpyglassAstronomyClient belongs to a mod that is not declared, so nothing resets it.
        assertEquals("leak", SpyglassAstronomyClient.world);
        assertEquals(1, count("Could not hook folk.sisby.euphonium.EuphoniumBiome.handler"));
        assertEquals(1, count("Failed to reset visuality's CirclesOnWaterEvent.biome"));
    }

    private class_638 join() {
        // The dimension minecraft:overworld is stored under the minecraft/overworld folder.
        class_638 world = new class_638(new class_5321<>(new class_2960("minecraft", "overworld")), 2);
        client.joinWorld(world, null);
        return world;
    }

    private static void send(class_638 world, int x, int data) {
        // The one byte becomes the chunk's data, and the mixin marks the position as real.
        world.method_2935().method_16020(x, 0, new class_2540(Unpooled.wrappedBuffer(new byte[] {(byte) data})), new class_2487(), visitor -> { });
    }

    private static class_2818 chunk(class_638 world, int x) {
        return world.method_2935().method_2857(x, 0, class_2806.field_12803, false);
    }

    private static byte[] served(class_638 world, int x) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        // class_6603.method_38591 writes the chunk's sections, so a chunk read from [1] serializes
        // back to [1].
        class_6603.method_38591(buf, chunk(world, x));
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }

    private Path saved(int x) {
        // Follows FakeChunkManager's layout: .bobby, then the server folder, then namespace/path,
        // then x_z.bin with z fixed at 0.
        return dir.resolve(".bobby/s/minecraft/overworld/" + x + "_0.bin");
    }

    private void save(int x) throws IOException {
        Files.createDirectories(saved(x).getParent());
        Files.write(saved(x), new byte[] {(byte) x});
    }

    private Worlds worlds() {
        return Worlds.getFor(dir.resolve(".bobby/s"));
    }

    private FakeChunkStorage storage() {
        return FakeChunkStorage.getFor(saved(0).getParent());
    }

    private static int count(String text) {
        // text is used as a regex, and the -1 limit keeps trailing empty pieces, so pieces minus
        // one is the number of matches: "a x a" split on "a" gives three pieces, so two.
        return log.toString().split(text, -1).length - 1;
    }
}
