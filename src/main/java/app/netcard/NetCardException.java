/*
 * Checked exception without message or cause; ensureNetworkReady throws it when eth0 stays
 * unpowered.
 */
package app.netcard;

public class NetCardException extends Exception {
    private static final long serialVersionUID = 2175065251143362408L;
}
