/* The positions that hold a real chunk in one client chunk manager, packed by class_1923.method_8331. */
package de.mitefen.minecraft.bobby;

import java.util.HashSet;

public class VisibleChunksTracker extends HashSet<Long> {
}
