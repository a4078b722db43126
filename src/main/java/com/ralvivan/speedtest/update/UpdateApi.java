/*
 * Defines the update server's calls: a reachability check, plus firmware and APK update queries
 * that return the reply text.
 */
package com.ralvivan.speedtest.update;

import android.os.Handler;

import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;

public interface UpdateApi {

    boolean isServerAvailable();

    String checkFirmwareUpdate(FirmwareUpdateAskBean bean, Handler handler);

    String checkApkUpdate(ApkUpdateAskBean bean, Handler handler);

}
