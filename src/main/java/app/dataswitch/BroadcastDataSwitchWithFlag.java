/*
 * Switches mobile data on or off by broadcasting one system action with a boolean ENABLE extra:
 * true to open, false to close. The factory builds it for both the ST327A and ST327V2 models.
 */
package app.dataswitch;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.StDataConnectionManager;

public class BroadcastDataSwitchWithFlag implements StDataConnectionManager.IDataConnectionSwitch {
    public Context context;

    public BroadcastDataSwitchWithFlag(Context context) {
        this.context = context;
    }

    @Override
    public void openDataConnectionSwitch() {
        Intent intent=new Intent("senter.system.action.CHANGE_DATA_STATE");
        intent.putExtra("ENABLE", true);
        // Lets the broadcast also reach receivers in packages that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    @Override
    public void closeDataConnectionSwitch() {
        Intent intent=new Intent("senter.system.action.CHANGE_DATA_STATE");
        intent.putExtra("ENABLE", false);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
}
