/*
 * Picks and caches one process-wide command driver by vendor name and defines the execute, connect
 * and disconnect contract that drivers implement.
 */
package app.modem.dsl;

import java.io.IOException;
import java.util.List;

public abstract class ModemDriver {

    private static ModemDriver instance = null;
    // Default IP address
    protected final static String DEFAULT_HOST = "192.168.1.1";
    // Default User
    protected final static String DEFAULT_USER = "admin";
    // Default Telnet port
    protected final static int DEFAULT_PORT = 23;
    // Default Password
    protected final static String DEFAULT_PASSWORD = "admin";
    protected final int bufferSize = 1024 * 1024;

    /**
     * The first call that matches a vendor fixes the driver for the process, and later calls
     * return it whatever vendor they pass. An unmatched vendor returns null and caches nothing. A
     * null vendor throws NullPointerException.
     */
    public static ModemDriver forVendor(String vendor) {
        if (instance == null) {
            if (vendor.equals(DslCommands.VENDOR_BROADCOM) ||
                    vendor.equals(DslCommands.VENDOR_BROADCOM_VD) ||
                    vendor.equals(DslCommands.VENDOR_BROADCOM_VD_35B) ||
                    vendor.equals(DslCommands.VENDOR_BROADCOM_VD_GFAST)) {
                instance = ApacheSocketModem.getInstance();
            } else if (vendor.equals(DslCommands.VENDOR_CONEXANT)) {
                instance = ModemSocket.getInstance();
            }
        }

        return instance;
    }

    public abstract List<String> execute(String cmd, int wait)
            throws IOException, InterruptedException;

    public abstract boolean connect() throws InterruptedException;

    public abstract void disconnect();
}
