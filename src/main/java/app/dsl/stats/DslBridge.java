/*
 * Adapts the ModemCallback interface onto the DslModemManager singleton, forwarding result
 * handling, data requests and start/stop calls. setHandler is the only place the manager is
 * obtained, so it has to be called before any other callback method.
 */
package app.dsl.stats;

import android.os.Bundle;
import android.os.Handler;

import app.modem.dsl.DslCommands;
import app.modem.dsl.ModemCallback;

import java.util.ArrayList;

public class DslBridge implements ModemCallback {
    private DslModemManager modemManager;

    /**
     * The handler argument is not kept here; setHandler supplies it.
     */
    public DslBridge(Handler handler) {
    }

    @Override
    public Boolean handleResult(Bundle data ) {
        return modemManager.handleOperation(data);
    }

    /**
     *解析响应命令并返回parse后的数据
     */
    @Override
    public ArrayList<Bundle> parseResponse(DslCommands.DataKind type) {
        return modemManager.getData(type);
    }

    @Override
    public void closeServer() {
        modemManager.destroy();
    }


    /**
     *首次设置Handler时获取DslModemManager实例
     */
    @Override
    public void setHandler(Handler handler) {
        // Later calls keep the first manager and ignore the new handler.
        if(modemManager == null) {
            this.modemManager = DslModemManager.getInstance(handler);
        }
    }

    @Override
    public void startServer() {
        modemManager.setCommand(2);
        modemManager.startThread();
    }
}
