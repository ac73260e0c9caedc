/* Test data: what WakesLeakFix resets. */
package com.goby56.wakes.simulation;

public class WakeHandler {
    public static Object INSTANCE;
}
