/* Minecraft 1.21 stand-in: Util. */
package net.minecraft;

public class class_156 {
    public static long method_648() { return System.nanoTime(); }
}
