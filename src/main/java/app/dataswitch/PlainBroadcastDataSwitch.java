/*
 * Switches mobile data by broadcasting the ENABLE extra, true or false. Unlike the other broadcast
 * switches it adds no stopped-packages flag, so only running receivers get the broadcast. The
 * factory builds it for ST327V5 and ST327V6.
 */
package app.dataswitch;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.StDataConnectionManager;

class PlainBroadcastDataSwitch implements StDataConnectionManager.IDataConnectionSwitch {
    private Context context;

    PlainBroadcastDataSwitch(Context context) {
        this.context = context;
    }

    @Override
    public void openDataConnectionSwitch() {
        Intent intent=new Intent("senter.system.action.CHANGE_DATA_STATE");
        intent.putExtra("ENABLE", true);
        // With no FLAG_INCLUDE_STOPPED_PACKAGES, the broadcast skips receivers in stopped
        // packages.
        context.sendBroadcast(intent);
    }

    @Override
    public void closeDataConnectionSwitch() {
        Intent intent=new Intent("senter.system.action.CHANGE_DATA_STATE");
        intent.putExtra("ENABLE", false);
        context.sendBroadcast(intent);
    }
}
