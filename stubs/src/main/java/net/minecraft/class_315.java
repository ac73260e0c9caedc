/* Minecraft 1.21 stand-in: GameOptions, the two that the mod reads. */
package net.minecraft;

public class class_315 {
    private final class_7172<Integer> maxFps = new class_7172<>(120);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    /** getMaxFps: 260 is uncapped. */
    public class_7172<Integer> method_42524() { return maxFps; }

    /** getViewDistance, in chunks */
    public class_7172<Integer> method_42503() { return viewDistance; }
}
