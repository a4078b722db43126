/*
 * Requests a location mode by broadcasting the mode's enum name with the stopped-packages flag. It
 * reads the current mode back from the secure LOCATION_MODE setting. The factory uses it for
 * ST327V3 and as the fallback for every model without its own case.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ralvivan.support.openapi.StLocationManager;

public class SettingsLocationSwitch implements StLocationManager.ILocationSwitch {
    private Context context;

    public SettingsLocationSwitch(Context context) {
        this.context = context;
    }

    @Override
    public void locationSwitch(Mode mode) {
        Intent intent = new Intent("senter.system.action.CHANGE_LOCATION_STATE");
        // The receiver gets the constant's name string, for example "SensorsOnly", not an ordinal.
        intent.putExtra("MODE", mode.name());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Converts the integer setting to a Mode. For example, a stored 2
     * (LOCATION_MODE_BATTERY_SAVING) gives BatterySaving.
     */
    public Mode currentMode() {
        int mode = Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
        );

        // Values not matched below fall through and stay Off.
        Mode current = Mode.Off;
        switch (mode) {
            case Settings.Secure.LOCATION_MODE_OFF:
                current = Mode.Off;
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                current = Mode.SensorsOnly;
                break;
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                current = Mode.BatterySaving;
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                current = Mode.HighAccuracy;
                break;
        }
        return current;
    }
}
