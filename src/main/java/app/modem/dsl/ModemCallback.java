/*
 * Declares callbacks for a Handler, for parsing a DataKind response into Bundles, for per-item
 * handling, and for server start and stop.
 */
package app.modem.dsl;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

public interface ModemCallback {

    void setHandler(Handler handler);

    ArrayList<Bundle> parseResponse(DslCommands.DataKind dataKind);

    Boolean handleResult(Bundle item);

    void closeServer();

    void startServer();
}
