/*
 * Reflectively nulls two static handler fields of another mod each time a world is closed, reached
 * through LeakFixes.onWorldClosed. resolve runs once, guarded by resolved under the class lock,
 * and looks the fields up only when Fabric Loader reports the mod as loaded. Each field is tracked
 * on its own: one that cannot be found, or later cannot be set, becomes null and is skipped from
 * then on while the other keeps working.
 */
package de.mitefen.minecraft.bobby.util;

import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Third-party leak fix for Euphonium.
 * <p>
 * Clears the static {@code handler} fields of Euphonium's {@code EuphoniumWorld} and {@code EuphoniumBiome}
 * classes whenever a client world is closed, reflectively so there is no compile-time dependency on Euphonium.
 * If Euphonium is absent this does nothing.
 */
public final class EuphoniumLeakFix {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Set once resolution has been attempted. */
    private static boolean resolved;
    /** The {@code EuphoniumWorld.handler} field, or null if unavailable. */
    private static @Nullable Field worldHandlerField;
    /** The {@code EuphoniumBiome.handler} field, or null if unavailable. */
    private static @Nullable Field biomeHandlerField;

    private EuphoniumLeakFix() {
    }

    /** Resolves Euphonium's internals at most once, so a Euphonium update that moves them disables this fix. */
    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        // Set before any lookup, so a failed lookup is never retried; if the mod is absent both
        // fields stay null.
        resolved = true;

        // Only look Euphonium up if it is actually installed.
        if (!FabricLoader.getInstance().isModLoaded("euphonium")) {
            return;
        }

        worldHandlerField = resolveHandlerField("folk.sisby.euphonium.EuphoniumWorld");
        biomeHandlerField = resolveHandlerField("folk.sisby.euphonium.EuphoniumBiome");
    }

    /** Resolves the static {@code handler} field of the given class. On failure logs and returns null. */
    private static @Nullable Field resolveHandlerField(String className) {
        try {
            // getDeclaredField finds only a field declared on that class itself, not an inherited
            // one.
            Field field = Class.forName(className).getDeclaredField("handler");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Includes RuntimeException since setAccessible may be refused at runtime.
            LOGGER.warn("Could not hook {}.handler to prevent euphonium's per-world leak; euphonium may have changed. Continuing without the workaround.", className, e);
            return null;
        }
    }

    /**
     * Clears Euphonium's {@code EuphoniumWorld.handler} and {@code EuphoniumBiome.handler} so the handlers of the
     * now-closed world can be garbage collected. Fields that are absent or could not be resolved are skipped.
     */
    public static void onWorldClosed() {
        // Each slot is replaced with the result of clear, so a field whose set fails once is
        // skipped on every later world close.
        resolve();
        worldHandlerField = clear(worldHandlerField);
        biomeHandlerField = clear(biomeHandlerField);
    }

    /** Sets the given Euphonium handler field to null, or disables it and returns null if that fails. */
    private static @Nullable Field clear(@Nullable Field handlerField) {
        if (handlerField == null) {
            return null;
        }
        try {
            // A null target is accepted only for static fields; for an instance field set throws,
            // and the catch turns that into a disabled slot.
            handlerField.set(null, null);
            return handlerField;
        } catch (IllegalAccessException | RuntimeException e) {
            LOGGER.warn("Failed to reset euphonium's {} handler; disabling that part of the workaround.", handlerField.getDeclaringClass().getSimpleName(), e);
            return null;
        }
    }
}
