/*
 * Sends a JSON object through SpeedTestFacade after passing the given callback to init, and
 * returns the facade's boolean.
 */
package com.ralvivan.support.openapi;

import app.module.SpeedTestFacade;

import org.json.JSONObject;

public class SuperTransparentTransfer {
    /**
     * @return 当次查询是否成功，本方法是异步的，需要重点关注UICallBack回调
     */
    public static boolean startTransfer(JSONObject param,
                                        SpeedTestOpenApi.UICallback callback) {
        SpeedTestFacade.init(callback);
        return SpeedTestFacade.sendJsonParam(param);
    }
}
