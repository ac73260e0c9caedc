/*
 * Reflectively nulls one static field of another mod each time a world closes, reached through
 * LeakFixes.onWorldClosed. The class and field are looked up once, under the class lock and only
 * if Fabric Loader reports the mod as loaded; after that each call is a single reflective set.
 */
package de.mitefen.minecraft.bobby.util;

import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Third-party leak fix for Wakes.
 * <p>
 * Clears the static {@code WakeHandler.INSTANCE} whenever a client world is closed, reflectively so
 * there is no compile-time dependency on Wakes. If Wakes is absent this does nothing.
 *
 * @see VisualityLeakFix
 */
public final class WakesLeakFix {
    private static final Logger LOGGER = LogManager.getLogger();
    private static boolean resolved;
    private static @Nullable Field instanceField;

    private WakesLeakFix() {
    }

    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        // Marked before the lookup, so an absent mod or a failed lookup leaves instanceField null
        // and every later call returns at once.
        resolved = true;
        // Only look wakes up if it is actually installed.
        if (!FabricLoader.getInstance().isModLoaded("wakes")) {
            return;
        }

        try {
            Field field = Class.forName("com.goby56.wakes.simulation.WakeHandler").getDeclaredField("INSTANCE");
            field.setAccessible(true);
            instanceField = field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Includes RuntimeException since setAccessible may be refused at runtime.
            LOGGER.warn("Could not hook wakes' WakeHandler.INSTANCE to prevent its per-world leak; wakes may have changed. Continuing without the workaround.", e);
        }
    }

    /**
     * Null this static so the handler for the now-closed world can be garbage-collected. No-op if Wakes is absent
     * or the field could not be resolved.
     */
    public static void onWorldClosed() {
        resolve();
        if (instanceField == null) {
            return;
        }
        try {
            // A null target is accepted only for static fields; otherwise set throws and lands in
            // the catch below.
            instanceField.set(null, null);
        } catch (IllegalAccessException | RuntimeException e) {
            LOGGER.warn("Failed to reset wakes' WakeHandler.INSTANCE; disabling the workaround.", e);
            // One failed set disables the reset for all later world closes.
            instanceField = null;
        }
    }
}
