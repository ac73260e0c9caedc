/*
 * Reflectively nulls one static world field of another mod on each disconnect, reached through
 * LeakFixes.onDisconnect. The lookup happens once, under the class lock, and only when Fabric
 * Loader reports the mod as loaded; any failure leaves worldField null, so onDisconnect returns at
 * once.
 */
package de.mitefen.minecraft.bobby.util;

import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class SpyglassAstronomyLeakFix {
    private static final Logger LOGGER = LogManager.getLogger();
    private static boolean resolved;
    private static @Nullable Field worldField;

    private SpyglassAstronomyLeakFix() {
    }

    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        // Set first, so neither an absent mod nor a failed lookup is retried on later disconnects.
        resolved = true;
        // Only look spyglass up if it is actually installed.
        if (!FabricLoader.getInstance().isModLoaded("spyglass_astronomy")) {
            return;
        }

        try {
            Field field = Class.forName("com.nettakrim.spyglass_astronomy.SpyglassAstronomyClient").getDeclaredField("world");
            field.setAccessible(true);
            worldField = field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Includes RuntimeException since setAccessible may be refused at runtime.
            LOGGER.warn("Could not hook spyglass_astronomy's SpyglassAstronomyClient.world to prevent its per-session world leak; spyglass may have changed. Continuing without the workaround.", e);
        }
    }

    public static void onDisconnect() {
        resolve();
        if (worldField == null) {
            return;
        }
        try {
            worldField.set(null, null);
        } catch (IllegalAccessException | RuntimeException e) {
            LOGGER.warn("Failed to reset spyglass_astronomy's SpyglassAstronomyClient.world; disabling the workaround.", e);
            // Dropping the field means a single failed set disables the reset for the rest of the
            // run.
            worldField = null;
        }
    }
}
