/* Minecraft 1.21 stand-in: Identifier. */
package net.minecraft;

public class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * Unchecked here; Minecraft rejects invalid characters.
     */
    public class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }

    public String method_12836() { return namespace; }

    public String method_12832() { return path; }
}
