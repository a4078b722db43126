/*
 * Starts and stops speed tests through SpeedTestFacade, first passing the given callback to
 * SpeedTestFacade.init so that each request is made with the callback supplied for it.
 */
package com.ralvivan.support.openapi;

import app.module.SpeedTestFacade;

public class SuperModuleSpeedTestOpenApi {
    /**
     * @return 当次测速是否能开始，本方法是异步的，需要重点关注UICallBack回调
     */
    public static boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean param,
                                         SpeedTestOpenApi.UICallback callback) {
        SpeedTestFacade.init(callback);
        return SpeedTestFacade.startSpeedTest(param);
    }

    /**
     * @return 当次停止测速是否能成功，本方法是异步的，需要重点关注UICallBack回调
     */
    public static boolean stopSpeedTest(SpeedTestOpenApi.UICallback callback) {
        SpeedTestFacade.init(callback);
        return SpeedTestFacade.stopSpeedTest();
    }


}
