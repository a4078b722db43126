/*
 * Maps a location mode onto one of two system broadcast actions: open GPS or close GPS. Any of the
 * three active modes opens it, and every other mode closes it. The factory uses it for the ST327
 * model.
 */
package app.location;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.StLocationManager;

public class GpsBroadcastLocationSwitch implements StLocationManager.ILocationSwitch {
    private final String openAction = "senter.system.action.OPEN_GPS";
    private final String closeAction = "senter.system.action.CLOSE_GPS";
    private Context context;

    public GpsBroadcastLocationSwitch(Context context) {
        this.context = context;
    }

    @Override
    public void locationSwitch(Mode mode) {
        Intent intent = null;
        switch (mode) {
            case HighAccuracy:
            case SensorsOnly:
            case BatterySaving:
                intent = new Intent(openAction);
                break;
            // Covers Off and any other mode that is not listed above.
            default:
                intent = new Intent(closeAction);
                break;
        }
        context.sendBroadcast(intent);
    }
}
