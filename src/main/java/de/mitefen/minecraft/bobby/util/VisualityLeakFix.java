/*
 * Reflectively nulls two static fields of one class in another mod on each disconnect, reached
 * through LeakFixes.onDisconnect. resolve loads the class once, then resolves each field
 * separately, so a missing field disables only its own reset. After each clear a slot holds the
 * Field if set worked and null otherwise, so a failure is logged once and not repeated.
 */
package de.mitefen.minecraft.bobby.util;

import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Third-party leak fix for Visuality.
 * <p>
 * Resets the static {@code player} and {@code biome} fields of Visuality's {@code CirclesOnWaterEvent} to null
 * on disconnect, reflectively so there is no compile-time dependency on Visuality.
 * If Visuality is absent this does nothing.
 *
 * @see WakesLeakFix
 */
public final class VisualityLeakFix {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Set once resolution has been attempted. */
    private static boolean resolved;
    private static @Nullable Field playerField;
    private static @Nullable Field biomeField;

    private VisualityLeakFix() {
    }

    /** Resolves Visuality's internals at most once, so a change of the {@code CirclesOnWaterEvent} class disables this fix. */
    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        // Marked before any lookup, so an absent mod, a missing class or a missing field leaves
        // the matching Field null for good.
        resolved = true;

        // Only look visuality up if it is actually installed.
        if (!FabricLoader.getInstance().isModLoaded("visuality")) {
            return;
        }

        final Class<?> cls;
        try {
            // If the class cannot be loaded, both fields stay null and no field lookup is tried.
            cls = Class.forName("visuality.event.CirclesOnWaterEvent");
        } catch (ClassNotFoundException | RuntimeException e) {
            // Includes RuntimeException since class loading may fail in other ways at runtime.
            LOGGER.warn("Could not hook visuality's CirclesOnWaterEvent to prevent its per-session world leak; visuality may have changed. Continuing without the workaround.", e);
            return;
        }
        playerField = resolveField(cls, "player");
        biomeField = resolveField(cls, "biome");
    }

    /**
     * getDeclaredField sees only fields declared on cls itself; a missing name throws
     * NoSuchFieldException, which the ReflectiveOperationException catch handles.
     */
    private static @Nullable Field resolveField(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Includes RuntimeException since setAccessible may be refused at runtime.
            LOGGER.warn("Could not hook visuality's CirclesOnWaterEvent.{}; continuing without that part of the workaround.", name, e);
            return null;
        }
    }

    /** Call on disconnect so Visuality's per-session references are dropped. */
    public static void onDisconnect() {
        resolve();
        playerField = clear(playerField);
        biomeField = clear(biomeField);
    }

    private static @Nullable Field clear(@Nullable Field field) {
        if (field == null) {
            return null;
        }
        try {
            // A null target works only for static fields; for an instance field set throws
            // NullPointerException, and the catch turns that into a disabled slot.
            field.set(null, null);
            return field;
        } catch (IllegalAccessException | RuntimeException e) {
            LOGGER.warn("Failed to reset visuality's CirclesOnWaterEvent.{}; disabling that part of the workaround.", field.getName(), e);
            return null;
        }
    }
}
