/*
 * Minecraft 1.21 stand-in: the example session. A server sends a row of chunks, the player walks
 * east, the server unloads those behind, and the row prints what the chunk manager serves.
 */
package net.minecraft.client.main;

import io.netty.buffer.Unpooled;
import java.io.File;
import java.util.*;
import net.minecraft.*;

public final class Main {
    /** Runs the session in the run directory named by the first argument, else "run". */
    public static void main(String[] args) {
        class_310 client = new class_310(new File(args.length > 0 ? args[0] : "run"));
        client.connect(new class_642("localhost:25565"));
        class_638 world = new class_638(new class_5321<>(new class_2960("minecraft", "overworld")), 2);
        client.joinWorld(world, null);
        Set<Integer> real = new TreeSet<>();
        render(client, world.method_2935(), real, "joined:");
        for (int x = -2; x <= 4; x++) {
            world.method_2935().method_16020(x, 0, new class_2540(Unpooled.wrappedBuffer(new byte[] {(byte) x})), new class_2487(), visitor -> { });
            real.add(x);
        }
        client.field_1724.chunkPos = new class_1923(2, 0);
        for (int x = -2; x < 0; x++) {
            world.method_2935().method_2859(new class_1923(x, 0));
            real.remove(x);
        }
        render(client, world.method_2935(), real, "moved: ");
        client.disconnect(null);
    }

    private static void render(class_310 client, class_631 chunks, Set<Integer> real, String row) {
        for (int frame = 0; frame < 10; frame++) {
            client.render(true);
        }
        for (int x = -3; x <= 5; x++) {
            boolean served = chunks.method_2857(x, 0, class_2806.field_12803, false) != null;
            row += " " + x + (!served ? "=none" : real.contains(x) ? "=real" : "=fake");
        }
        System.out.println(row);
    }
}
