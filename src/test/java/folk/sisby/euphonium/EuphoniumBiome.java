/* Test data: without the handler that EuphoniumLeakFix looks for. */
package folk.sisby.euphonium;

public class EuphoniumBiome {
}
