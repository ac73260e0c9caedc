/* Minecraft 1.21 stand-in: Screen. */
package net.minecraft;

public class class_437 {
}
