/*
 * Uninstantiable holder with no members, since its constructor is private.
 */
package hardware.power.api;

@SuppressWarnings("unused")
public final class PowerUtil {
    private PowerUtil() {}

}
