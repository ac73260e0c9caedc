/*
 * Routes the two close hooks from MinecraftClientMixin to the per-mod fixes: closing a world
 * reaches WakesLeakFix and EuphoniumLeakFix, and a disconnect reaches SpyglassAstronomyLeakFix and
 * VisualityLeakFix.
 */
package de.mitefen.minecraft.bobby.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Work arounds for third-party mod leaks, triggered by our close world and disconnect hooks.
 */
public final class LeakFixes {
    private static final Logger LOGGER = LogManager.getLogger("Bobby");

    private LeakFixes() {
    }

    /** Runs when a client world is closed, for the mods keeping per-world state. */
    public static void onWorldClosed() {
        // Logged on every world close, even when none of the target mods is loaded.
        LOGGER.info("Running third-party-mod leak-fixes for a closing client world.");
        WakesLeakFix.onWorldClosed();
        EuphoniumLeakFix.onWorldClosed();
    }

    /** Run once per {@code Minecraft#disconnect}, after a world (if any) has been closed. */
    public static void onDisconnect() {
        SpyglassAstronomyLeakFix.onDisconnect();
        VisualityLeakFix.onDisconnect();
    }
}
