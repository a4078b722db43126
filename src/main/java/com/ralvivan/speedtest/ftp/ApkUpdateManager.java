/*
 * Checks a remote update service for a newer APK, asks the user whether to install it, and starts
 * the download. requestApkUpdate builds the request on a new thread and passes the raw reply to
 * handleUpdateResponse. That method parses the JSON, compares versions, and posts either
 * MSG_APK_NO_UPDATE or MSG_APK_UPDATE_AVAILABLE, with a Bundle holding updateInfo, downloadUrl and
 * fileSize. showUpdateDialog takes those same three values. Its update button posts
 * MSG_APK_DOWNLOAD_START and starts ApkDownloadThread, which reports on the same handler with the
 * codes declared here.
 */
package com.ralvivan.speedtest.ftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.speedtest.update.UpdateApi;
import com.ralvivan.speedtest.update.UpdateChecker;
import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.ApkUpdateResponseBean;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.util.JsonUtils;

import app.logger.Logger;

public class ApkUpdateManager {

    private static String TAG = "UpdateManager";
    /**
     * Handler message codes. The download codes are also posted by ApkDownloadThread, so they must
     * stay distinct from any other codes that reach the same handler.
     */
    public static final int MSG_APK_UPDATE_AVAILABLE = 78;
    public static final int MSG_APK_NO_UPDATE = 79;
    /**
     * Sent in arg1 of MSG_APK_NO_UPDATE. FLAG_ON comes from the automatic check path, and FLAG_OFF
     * from the user pressing cancel in the dialog.
     */
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;
    public static final int MSG_APK_PROGRESS = 76;
    public static final int MSG_APK_DOWNLOAD_DONE = 75;
    public static final int MSG_APK_DOWNLOAD_START = 74;
    public static final int MSG_APK_DOWNLOAD_FAILED = 65;
    /**
     * Result codes for handleUpdateResponse. requestApkUpdate passes RESULT_OK when any text
     * arrived and RESULT_NONE when the reply was null.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NONE = 3;
    private Context context;
    private Activity activity;
    private Handler handler;

    private UpdateApi apiClient;

    public ApkUpdateManager(Context context, Activity activity, Handler handler) {
        this.context = context;
        this.activity = activity;
        this.handler = handler;
        this.apiClient = UpdateChecker.getInstance();
    }

    /**
     * Any code other than RESULT_OK or RESULT_NONE is treated as "no update". text is dereferenced
     * on the RESULT_OK path, so callers must not pass null with that code.
     */
    public void handleUpdateResponse(int result, String text) {
        Message message = null;
        // No message is posted at all here, so the handler hears nothing when the server did not
        // answer.
        if (result == RESULT_NONE) {
            //未收到服务器响应
            return;
        } else if (result != RESULT_OK) {
            message = new Message();
            message.what = MSG_APK_NO_UPDATE;
            message.arg1 = FLAG_ON;
            handler.sendMessage(message);
        } else {
            ApkUpdateResponseBean apkUpdateInfo = null;
            if (text.equals("error")) {

                message = new Message();
                message.what = MSG_APK_NO_UPDATE;
                message.arg1 = FLAG_ON;
                handler.sendMessage(message);
            } else {
                // An empty reply leaves apkUpdateInfo null, which falls through to the "no update"
                // branch below.
                if (!"".equals(text) && !"error".equals(text)) {
                    apkUpdateInfo = JsonUtils.fromJson(text, ApkUpdateResponseBean.class);
                }
                if (apkUpdateInfo != null && "success".equals(apkUpdateInfo.getResult())) {
                    ApkUpdateResponseBean.DataBean datas = apkUpdateInfo.getData();
                    //获取版本名
                    String versionName = datas.getVersionName();
                    //升级说明
                    String updateInfo = datas.getUpdateInfo();

                    // getFileSize must hold a decimal number; otherwise Long.valueOf throws
                    // NumberFormatException out of this method.
                    long fileSize = Long.valueOf(datas.getFileSize()).longValue();

                    // The server can send the literal text "null" for missing notes; it is shown
                    // as an empty message.
                    updateInfo = (updateInfo.equals("null")) ? "" : updateInfo;

                    String clientVersion = NetTool.getAppVersionName(context);

                    //服务器返回的版本与当前版本相比较
                    if (clientVersion != null && clientVersion.equals(versionName)) {
                        message = new Message();
                        message.what = MSG_APK_NO_UPDATE;
                        message.arg1 = FLAG_ON;
                        handler.sendMessage(message);
                        return;
                    }

                    String downloadUrl = datas.getDownloadUrl();
                    // When the local version or the download URL is empty, neither message is
                    // posted.
                    if (clientVersion != null && clientVersion.length() > 0 && downloadUrl != null && downloadUrl.length() > 0) {
                        // Offers the update when the server version is the same or higher,
                        // compared part by part. For example, client "1.9" and server "1.10" give
                        // 9 < 10, so an update is offered. Client "2.0" against server "1.9" is
                        // not offered.
                        if (compareVersions(clientVersion, versionName) <= 0) {

                            message = handler.obtainMessage();
                            message.what = MSG_APK_UPDATE_AVAILABLE;
                            Bundle bundle = new Bundle();
                            bundle.putString("updateInfo", updateInfo);
                            bundle.putString("downloadUrl", downloadUrl);
                            bundle.putLong("fileSize", fileSize);

                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            message = new Message();
                            message.what = MSG_APK_NO_UPDATE;
                            message.arg1 = FLAG_ON;
                            handler.sendMessage(message);
                        }
                    }
                } else { //服务器无需要更新的版本信息

                    message = new Message();
                    message.what = MSG_APK_NO_UPDATE;
                    message.arg1 = FLAG_ON;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Runs off the UI thread because checkApkUpdate does network I/O. The outcome arrives only as
     * a handler message.
     */
    public void requestApkUpdate(final String softwareMarker) {
        new Thread() {
            @Override
            public void run() {
                ApkUpdateAskBean updateAsk = new ApkUpdateAskBean();
                updateAsk.meid = NetTool.getMeid(context);
                updateAsk.method = "getST113Config";
                updateAsk.region113_type = "dslapk";
                updateAsk.ver = NetTool.getAppVersionName(context);
                updateAsk.software_marker = softwareMarker;

                String text = apiClient.checkApkUpdate(updateAsk, handler);
                int code = 0;
                if (text == null) {
                    code = RESULT_NONE;
                    Logger.logInfo(TAG, "收到为空");
                } else {
                    Logger.logDebug(TAG, text);
                }
                // code stays 0 (RESULT_OK) whenever text is non-null.
                handleUpdateResponse(code, text);
            }
        }.start();
    }

    /**
     * Only the sign of the result matters: Long.compare gives -1/0/1, but the string fallback can
     * give any magnitude. Missing parts count as "0", so "1.2" equals "1.2.0".
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                // A part that is not a whole number, such as "3b", is compared as text, so "a"
                // sorts before "b" and "10a" before "9".
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 弹出对话框通知用户更新程序
     * 弹出对话框的步骤：
     * 1.创建alertDialog的builder.
     * 2.要给builder设置属性, 对话框的内容,样式,按钮
     * 3.通过builder 创建一个对话框
     * 4.对话框show()出来
     */
    public void showUpdateDialog(final String message, final String downloadUrl, final long fileSize) {
        // Turns semicolon-separated notes into one line each. For example, "Fix A;Fix B" becomes
        // "Fix A\r\nFix B\r\n". String.split drops trailing empty pieces, so a final ";" adds no
        // blank line.
        String versionInfo = "";
        if (!message.equals("")) {
            if (message.contains(";")) {
                String[] msgArray = message.split(";");
                for (int i = 0; i < msgArray.length; i++) {
                    versionInfo += msgArray[i] + "\r\n";
                }
            } else {
                versionInfo = message;
            }
        } else {
            versionInfo = message;
        }

        // Showing a dialog for an Activity that is finishing fails, so the prompt is dropped
        // silently. In that case neither button message is ever posted.
        if (activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, 3) {
        };
        builder.setTitle("版本更新说明").setMessage(versionInfo)
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // FLAG_OFF lets the receiver tell a user refusal apart from an
                                // automatic "no update" result.
                                Message message = new Message();
                                message.what = MSG_APK_NO_UPDATE;
                                message.arg1 = FLAG_OFF;
                                handler.sendMessage(message);
                            }
                        }
                );
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Posted from the UI thread before the worker starts, so it is queued ahead of any
                // progress message from the download.
                handler.sendEmptyMessage(MSG_APK_DOWNLOAD_START);

                ApkDownloadThread loader = new ApkDownloadThread(handler, downloadUrl, fileSize, context);
                loader.start();
            }
        });
        AlertDialog descdialog = builder.create();
        //对话框只能通过按钮关闭
        descdialog.setCanceledOnTouchOutside(false);
        // With back and outside taps disabled, one of the two buttons always closes the dialog, so
        // the handler always gets either a no-update or a download-start message.
        descdialog.setCancelable(false);
        descdialog.show();
    }

}
