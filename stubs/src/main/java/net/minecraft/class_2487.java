/* Minecraft 1.21 stand-in: NbtCompound. */
package net.minecraft;

public class class_2487 {
}
