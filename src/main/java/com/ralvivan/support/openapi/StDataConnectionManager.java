/*
 * Static helpers that turn the device data connection on or off through a switch built by
 * DataSwitchFactory for the given Context.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import app.dataswitch.DataSwitchFactory;

public class StDataConnectionManager {
    public interface IDataConnectionSwitch {


        /**
         * 打开数据连接开关
         */
        void openDataConnectionSwitch();

        /**
         * 关闭数据连接开关
         */
        void closeDataConnectionSwitch();
    }

    /**
     * 打开数据连接开关
     */
    public static void openDataConnection(Context context) {
        // A new switch is created on each call, and nothing is kept between an open call and a
        // close call.
        DataSwitchFactory.create(context).openDataConnectionSwitch();
    }

    /**
     * 关闭数据连接开关
     */
    public static void closeDataConnection(Context context) {
        DataSwitchFactory.create(context).closeDataConnectionSwitch();
    }
}
