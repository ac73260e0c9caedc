/*
 * Adds a queue-and-flush pair for Runnable tasks to class_634; get reaches it through a plain
 * cast.
 */
package de.mitefen.minecraft.bobby.ext;

import net.minecraft.class_634;

public interface ClientPlayNetworkHandlerExt {
    void bobby_queueUnloadFakeLightDataTask(Runnable task);
    void bobby_flushQueuedUnloadFakeLightDataTask();

    static ClientPlayNetworkHandlerExt get(class_634 instance) {
        return (ClientPlayNetworkHandlerExt) instance;
    }
}
