/*
 * Chooses a location switch for the running device from the SystemOper product model and passes it
 * the application context. Every model without its own case falls back to SettingsLocationSwitch.
 * Because of this fallback the result is never null, while a null model would throw in the switch.
 */
package app.location;

import android.content.Context;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StLocationManager;

public class LocationSwitchFactory {
    public static StLocationManager.ILocationSwitch create(Context context) {
        SystemOper.ProductModel model = SystemOper.getInstance().getProductModel();
        // Passing the application context keeps long-lived switches from holding on to an
        // Activity.
        context = context.getApplicationContext();
        StLocationManager.ILocationSwitch impl;
        switch (model) {
            case ST327:
                impl = new GpsBroadcastLocationSwitch(context);
                break;
            case ST327A:
            case ST327V2:
                impl = new GpsToolsLocationSwitch(context);
                break;
            case ST327V3:
                impl = new SettingsLocationSwitch(context);
                break;
            case ST327V4:
                impl = new ModeBroadcastLocationSwitch(context);
                break;
            default:
                impl = new SettingsLocationSwitch(context);
                break;
        }
        return impl;
    }
}
