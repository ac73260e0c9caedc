/* Gives class_634 the task queue of ClientPlayNetworkHandlerExt, flushed as a light update starts. */
package de.mitefen.minecraft.bobby.mixin;

import de.mitefen.minecraft.bobby.ext.ClientPlayNetworkHandlerExt;

import java.util.*;

import net.minecraft.*;

import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.injection.*;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin implements ClientPlayNetworkHandlerExt {
    /**
     * Holds tasks queued by ClientChunkManagerMixin that turn off the light of removed fake
     * chunks; they run in the order queued.
     */
    @Unique
    private final List<Runnable> bobby_queuedUnloadFakeLightDataTasks = new ArrayList<>();

    public void bobby_queueUnloadFakeLightDataTask(Runnable task) {
        bobby_queuedUnloadFakeLightDataTasks.add(task);
    }

    public void bobby_flushQueuedUnloadFakeLightDataTask() {
        // Runs every task and then clears the list, so each task runs once.
        bobby_queuedUnloadFakeLightDataTasks.forEach(Runnable::run);
        bobby_queuedUnloadFakeLightDataTasks.clear();
    }

    @Inject(method = "onLightUpdate", at = @At("HEAD"))
    private void bobbyFlushFakeLightData(class_2676 packet, CallbackInfo ci) {
        // Runs at HEAD, so the queued columns go dark before the rest of onLightUpdate runs.
        bobby_flushQueuedUnloadFakeLightDataTask();
    }
}
