/*
 * The data-connection switch that the factory builds for the ST327 model. It keeps the application
 * context it is given in a public field.
 */
package app.dataswitch;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralvivan.support.openapi.StDataConnectionManager;

public class ConnectivityDataSwitch implements StDataConnectionManager.IDataConnectionSwitch {
    public Context context;

    public ConnectivityDataSwitch(Context context) {
        this.context = context;
    }

    @Override
    public void openDataConnectionSwitch() {
    }

    @Override
    public void closeDataConnectionSwitch() {
        // Obtains the connectivity system service through the stored context.
        ConnectivityManager conMgr  = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
    }
}
