/* Test data: what EuphoniumLeakFix resets. */
package folk.sisby.euphonium;

public class EuphoniumWorld {
    public static Object handler;
}
