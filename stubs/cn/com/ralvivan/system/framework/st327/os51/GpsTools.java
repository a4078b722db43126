package cn.com.ralvivan.system.framework.st327.os51;

/**
 * Stand-in for the ST327A/V2 ROM's location switches: it keeps whether GPS and network location are
 * on.
 */
public final class GpsTools {

    private static final GpsTools INSTANCE = new GpsTools();

    private boolean gps;
    private boolean networkLocation;

    private GpsTools() {
    }

    public static GpsTools getInstance() {
        return INSTANCE;
    }

    public void gpsOn() {
        gps = true;
    }

    public void gpsOff() {
        gps = false;
    }

    public void networkLocationOn() {
        networkLocation = true;
    }

    public void networkLocationOff() {
        networkLocation = false;
    }
}
