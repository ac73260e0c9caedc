/* Minecraft 1.21 stand-in: MinecraftClient, with a connect step of its own. */
package net.minecraft;

import java.io.File;

public class class_310 {
    private static class_310 instance;
    private class_3695 field_16240 = new class_3695();
    public final class_315 field_1690 = new class_315();
    public class_638 field_1687;
    public class_746 field_1724;
    public final File field_1697;
    private class_642 server;
    private class_634 networkHandler;

    /** A client in runDirectory; it becomes the instance. */
    public class_310(File runDirectory) {
        field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** getCurrentServerEntry: null in singleplayer. */
    public class_642 method_1558() { return server; }

    public class_634 method_1562() { return networkHandler; }

    /** Stand-in's own: connects to server, null for singleplayer. */
    public void connect(class_642 server) {
        this.server = server;
        networkHandler = new class_634();
        field_1724 = new class_746();
    }

    /** Renders a frame, ticking in its "tick" profiler section. */
    public void render(boolean tick) {
        field_16240.method_15396("tick");
        field_16240.method_15407();
    }

    public void joinWorld(class_638 world, class_434.class_9678 reason) { field_1687 = world; }

    public void disconnect(class_437 screen) { disconnect(screen, false); }

    public void disconnect(class_437 screen, boolean transferring) {
        field_1687 = null;
        field_1724 = null;
        server = null;
        networkHandler = null;
    }
}
