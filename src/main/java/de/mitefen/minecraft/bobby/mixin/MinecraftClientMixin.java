/*
 * Hooks into class_310 to drive FakeChunkManager updates and to close its storages. On each render
 * pass, at the use of the "tick" string constant, bobbyUpdate gives the current world's
 * FakeChunkManager a slice of frame time. joinWorld closes the previous world, then closes every
 * Worlds and FakeChunkStorage not owned by the joining world. Disconnect closes the current world
 * at HEAD and all storages at RETURN. bobby_lastWorld covers calls made while field_1687 is null,
 * and bobby_lastClosedWorld keeps one world from being closed twice.
 */
package de.mitefen.minecraft.bobby.mixin;

import de.mitefen.minecraft.bobby.FakeChunkManager;
import de.mitefen.minecraft.bobby.FakeChunkStorage;
import de.mitefen.minecraft.bobby.Worlds;
import de.mitefen.minecraft.bobby.ext.ClientChunkManagerExt;
import de.mitefen.minecraft.bobby.util.LeakFixes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3695;
import net.minecraft.class_434;
import net.minecraft.class_437;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    @Shadow private class_3695 field_16240;

    @Shadow @Final public class_315 field_1690;

    @Shadow @Nullable public class_638 field_1687;

    /**
     * Last world passed to joinWorld; bobbyHandleDisconnect clears it.
     */
    @Unique
    @Nullable
    private class_638 bobby_lastWorld;

    /**
     * A later bobbyCloseWorld call with this same world returns early, so bobby_close and the leak
     * fixes run once per world.
     */
    @Unique
    @Nullable
    private class_638 bobby_lastClosedWorld;

    @Inject(method = "render", at = @At(value = "CONSTANT", args="stringValue=tick"))
    private void bobbyUpdate(CallbackInfo ci) {
        if (field_1687 == null) {
            return;
        }

        FakeChunkManager bobbyChunkManager = ((ClientChunkManagerExt) field_1687.method_2935()).bobby_getFakeChunkManager();
        // Return before method_15396, so it is only called when method_15407 will follow.
        if (bobbyChunkManager == null) {
            return;
        }

        field_16240.method_15396("bobbyUpdate");

        int maxFps = field_1690.method_42524().method_41753();
        if (maxFps == 260) { // uncapped has 260 fps internally
            // 120 fps defines our time budget on "uncapped"
            maxFps = 120;
        }

        // Use only 1/4th of one frame's time
        long frameTime = 1000000000 / maxFps;
        // With maxFps 60, frameTime is 1000000000 / 60 = 16666666 and frameBudget is 4166666; at
        // the 120 used for uncapped, frameBudget is 2083333.
        long frameBudget = frameTime / 4;
        long timeLimit = class_156.method_648() + frameBudget;

        // update receives a predicate that turns false once method_648 reaches timeLimit.
        bobbyChunkManager.update(false, () -> class_156.method_648() < timeLimit);

        field_16240.method_15407();
    }

    @Inject(method = "disconnect(Lnet/minecraft/client/gui/screen/Screen;)V", at = @At("RETURN"))
    private void bobbyClose(CallbackInfo ci) {
        bobbyCloseStorages();
    }

    /**
     * require=0 lets the mixin apply even where this two-argument overload does not exist; both
     * overloads share bobbyCloseStorages.
     */
    @Inject(method = "disconnect(Lnet/minecraft/client/gui/screen/Screen;Z)V", at = @At("RETURN"), require=0)
    private void bobbyClose(class_437 disconnectionScreen, boolean transferring, CallbackInfo ci) {
        bobbyCloseStorages();
    }

    @Unique
    private void bobbyCloseStorages() {
        // completeSaves runs before both closeAll calls.
        FakeChunkManager.completeSaves();
        Worlds.closeAll();
        FakeChunkStorage.closeAll();
    }

    @Inject(method = "joinWorld", at = @At("HEAD"))
    private void bobbyClosePreviousWorld(class_638 worldClient, class_434.class_9678 worldEntryReason, CallbackInfo ci) {
        // If field_1687 is null, bobby_lastWorld still names the last joined world; rejoining that
        // same world closes nothing.
        class_638 previousWorld = field_1687 != null ? field_1687 : bobby_lastWorld;
        if (previousWorld != null && previousWorld != worldClient) {
            bobbyCloseWorld(previousWorld);
        }
        bobby_lastWorld = worldClient;
        // Runs after bobby_lastWorld is updated; storages owned by the joining world's
        // FakeChunkManager, directly or through its Worlds, survive, and all others are closed.
        bobbyCloseUnusedStorages(worldClient);
    }

    @Unique
    private void bobbyCloseUnusedStorages(class_638 keepWorld) {
        // A null keepWorld or manager leaves both sets empty, so both closeAllExcept calls close
        // everything.
        FakeChunkManager fakeChunkManager = keepWorld != null
            ? ((ClientChunkManagerExt) keepWorld.method_2935()).bobby_getFakeChunkManager()
            : null;
        Set<FakeChunkStorage> aliveStorages = new HashSet<>();
        Set<Worlds> aliveWorlds = new HashSet<>();
        if (fakeChunkManager != null) {
            aliveStorages.addAll(fakeChunkManager.getOwnStorages());
            Worlds worlds = fakeChunkManager.getWorlds();
            if (worlds != null) {
                aliveWorlds.add(worlds);
                aliveStorages.addAll(worlds.getOwnStorages());
            }
        }
        FakeChunkManager.completeSaves();
        Worlds.closeAllExcept(aliveWorlds);
        FakeChunkStorage.closeAllExcept(aliveStorages);
    }

    /**
     * HEAD hook, so the world is closed while field_1687 may still be set; the RETURN hooks then
     * close the storages.
     */
    @Inject(method = "disconnect(Lnet/minecraft/client/gui/screen/Screen;)V", at = @At("HEAD"))
    private void bobbyCloseCurrentWorld(class_437 disconnectionScreen, CallbackInfo ci) {
        bobbyHandleDisconnect();
    }

    @Inject(method = "disconnect(Lnet/minecraft/client/gui/screen/Screen;Z)V", at = @At("HEAD"), require=0)
    private void bobbyCloseCurrentWorld(class_437 disconnectionScreen, boolean transferring, CallbackInfo ci) {
        bobbyHandleDisconnect();
    }

    @Unique
    private void bobbyHandleDisconnect() {
        bobbyCloseWorld(field_1687 != null ? field_1687 : bobby_lastWorld);

        // Run third-party mods' leak-fixes for the final disconnected world.
        LeakFixes.onDisconnect();

        // Cleared so a later joinWorld finds no previous world from the ended session.
        bobby_lastWorld = null;
    }

    @Unique
    private void bobbyCloseWorld(@Nullable class_638 world) {
        if (world == null || world == bobby_lastClosedWorld) {
            return;
        }
        bobby_lastClosedWorld = world;
        ((ClientChunkManagerExt) world.method_2935()).bobby_close();
        FakeChunkManager.completeSaves();

        // Run third-party mod "leak-fixes" for the now-closed world.
        LeakFixes.onWorldClosed();
    }
}
