/*
 * Applies a location mode by setting GPS and network location separately through the GpsTools
 * singleton, which the constructor fetches once. Each mode sets both switches, so the end state
 * does not depend on the previous one.
 */
package app.location;

import android.content.Context;

import cn.com.ralvivan.system.framework.st327.os51.GpsTools;

import com.ralvivan.support.openapi.StLocationManager;

public class GpsToolsLocationSwitch implements StLocationManager.ILocationSwitch {
    private Context context;
    private GpsTools gpsTools;

    public GpsToolsLocationSwitch(Context context) {
        this.context = context;
        gpsTools = GpsTools.getInstance();
    }

    @Override
    public void locationSwitch(Mode mode) {
        switch (mode) {
            // Turns GPS on and network location off.
            case SensorsOnly:
                gpsTools.gpsOn(); // gps on
                gpsTools.networkLocationOff(); // network location off
                break;
            case HighAccuracy:
                gpsTools.gpsOn(); // gps on
                gpsTools.networkLocationOn(); // network location on
                break;
            // Battery saving uses the network only: GPS off and network location on.
            case BatterySaving:
                gpsTools.gpsOff();
                gpsTools.networkLocationOn(); // network location on
                break;
            // Off and any other mode switch off both GPS and network location.
            default:
                gpsTools.gpsOff();
                gpsTools.networkLocationOff();
                break;
        }
    }
}
