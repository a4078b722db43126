/*
 * Chooses a data-connection switch for the running device by reading the product model from the
 * SystemOper singleton. Several models share one implementation. Callers must handle a null result
 * for any model that has no case.
 */
package app.dataswitch;

import android.content.Context;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StDataConnectionManager;

public class DataSwitchFactory {
    public static StDataConnectionManager.IDataConnectionSwitch create(Context context) {
        SystemOper.ProductModel model = SystemOper.getInstance().getProductModel();
        // Stores the application context rather than the caller's context, so a switch kept for a
        // long time does not hold on to an Activity.
        context = context.getApplicationContext();
        // A null model would make this switch throw NullPointerException.
        switch (model) {
            case ST327:
                return new ConnectivityDataSwitch(context);
            case ST327A:
            case ST327V2:
                return new BroadcastDataSwitchWithFlag(context);
            case ST327V3:
                return new BroadcastDataSwitch(context);
            case ST327V4:
                return new BroadcastDataSwitchAlt(context);
            case ST327V5:
            case ST327V6:
                return new PlainBroadcastDataSwitch(context);
            // No switch for this model, so the result is null.
            default:
                return null;
        }
    }
}
