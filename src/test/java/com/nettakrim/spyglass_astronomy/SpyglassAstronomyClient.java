/* Test data: a static of an undeclared mod. */
package com.nettakrim.spyglass_astronomy;

public class SpyglassAstronomyClient {
    public static Object world;
}
