/* Minecraft 1.21 stand-in: LightingProvider, the chunk columns with light enabled. */
package net.minecraft;

import java.util.*;

public class class_3568 {
    /** Stand-in's own: the enabled columns, packed by class_1923.method_8324. */
    public final Set<Long> enabledColumns = new HashSet<>();

    public void method_15512(class_1923 pos, boolean enabled) {
        if (enabled) {
            enabledColumns.add(pos.method_8324());
        } else {
            enabledColumns.remove(pos.method_8324());
        }
    }
}
