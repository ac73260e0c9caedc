/* Test data: VisualityLeakFix resets player; biome is not static. */
package visuality.event;

public class CirclesOnWaterEvent {
    public static Object player;
    public Object biome;
}
