/*
 * Holds shared delay, port and buffer-size constants, plus public mutable fields that instances
 * fill in to describe one setting with its command.
 */
package app.onu.acs.config;

public abstract class OnuDefaults {
    public static final int BASE_DELAY = 10;
    public static final int SHORT_DELAY = 100;
    public static final int MEDIUM_DELAY = 200;
    public static final int HALF_SECOND = 500;
    public static final int ONE_SECOND = 1000;
    public static final int TWO_SECONDS = 2000;
    public static final int FIVE_SECONDS = 5000;
    public static final int TEN_SECONDS = 10000;
    public static final int FIFTEEN_SECONDS = 15000;
    public static final int DEFAULT_PORT = 17000;
    public static final int BACKUP_PORT = 17000;
    public static final int ALT_PORT = 17000;
    public static final int BUFFER_SIZE_64K = 65536;
    public static final int BUFFER_SIZE_128K = 131072;

    public int ponMask;
    /**
     * Starts at 17000 in each new instance; the other instance fields start at zero or null.
     */
    public int timeout=17000;
    public int id;
    public String[] values;
    public String name;
    public OnuCommand config;
}
