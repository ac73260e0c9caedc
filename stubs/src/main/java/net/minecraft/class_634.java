/* Minecraft 1.21 stand-in: ClientPlayNetworkHandler. */
package net.minecraft;

public class class_634 {
    /** onLightUpdate: enables the packet's column. */
    public void method_11143(class_2676 packet) {
        class_1923 pos = new class_1923(packet.method_11558(), packet.method_11554());
        class_310.method_1551().field_1687.method_2935().method_12130().method_15512(pos, true);
    }
}
