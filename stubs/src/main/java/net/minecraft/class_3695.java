/* Minecraft 1.21 stand-in: Profiler, a stack of section names. */
package net.minecraft;

import java.util.ArrayDeque;

public class class_3695 {
    private final ArrayDeque<String> sections = new ArrayDeque<>();

    public void method_15396(String name) { sections.push(name); }

    public void method_15407() { sections.pop(); }
}
