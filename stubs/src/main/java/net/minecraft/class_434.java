/* Minecraft 1.21 stand-in: DownloadingTerrainScreen. */
package net.minecraft;

public class class_434 {
    /** WorldEntryReason, which the mod never reads. */
    public enum class_9678 {
    }
}
