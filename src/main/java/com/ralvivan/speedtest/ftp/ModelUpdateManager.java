/*
 * Drives a firmware update of a device on the local network and performs maintenance on that
 * device. pingUpdateServer leads into checkFirmwareUpdate, which fetches a file list and downloads
 * each file into downloadDir, recording the paths in downloadedFiles. uploadLocalFiles later
 * pushes every recorded path to the device over FTP. pingDevice leads into checkDeviceSsh, which
 * on success starts syncFtpFiles to clear the remote directory except for senterspeed.sh. Each
 * public operation starts its own thread and reports only through handler messages; failures
 * inside the threads are mostly just printed. latestVersion is static, reset by the constructor,
 * set by a firmware check, and read by isNewerVersion.
 */
package com.ralvivan.speedtest.ftp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.device.system.DeviceFiles;

import com.ralvivan.speedtest.update.UpdateApi;
import com.ralvivan.speedtest.update.UpdateChecker;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateResponseBean;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ModelUpdateManager {

    private Context context;
    private Activity activity;
    private Handler handler;
    /**
     * Singleton update client shared with ApkUpdateManager.
     */
    UpdateApi apiClient;

    private static final String TAG = "ModelUpdateManager";

    /**
     * Handler message codes. Those that carry text put it in obj: download progress, download done
     * and repair done.
     */
    public static final int MSG_UPDATE_SERVER_REACHABLE = 2000;
    public static final int MSG_UPDATE_SERVER_UNREACHABLE = 2001;
    public static final int MSG_FIRMWARE_CHECK_ERROR = 2002;
    public static final int MSG_FIRMWARE_INFO_EMPTY = 2003;
    public static final int MSG_FILE_DOWNLOAD_DONE = 2004;
    public static final int MSG_FILE_DOWNLOAD_FAILED = 2005;
    public static final int MSG_FILE_DOWNLOAD_PROGRESS = 2006;
    public static final int MSG_FIRMWARE_READY = 2007;
    public static final int MSG_DEVICE_REACHABLE = 2008;
    public static final int MSG_DEVICE_UNREACHABLE = 2009;
    public static final int MSG_DEVICE_SSH_OK = 2010;
    public static final int MSG_DEVICE_SSH_FAILED = 2011;
    public static final int MSG_FTP_UPLOAD_DONE = 2012;
    public static final int MSG_SPARE_2013 = 2013;
    public static final int MSG_SPARE_2014 = 2014;
    public static final int MSG_FTP_SYNC_DONE = 2015;
    public static final int MSG_SPARE_2016 = 2016;
    public static final int MSG_SPARE_2017 = 2017;
    public static final int MSG_REPAIR_DONE = 2018;
    public static final int MSG_REBOOT_DONE = 2019;
    public static final int MSG_DEVICE_RUN_OK = 2020;
    public static final int MSG_FTP_LOGIN_FAILED = 2021;
    public static final int MSG_DEVICE_RUN_FAILED = 2022;
    private String imei = "";
    /**
     * downloadFile appends file names directly to this string, so it must end with a separator.
     */
    private String downloadDir = DeviceFiles.path("/sdcard/senterspeed/");
    /**
     * Filled by downloadFile and read by uploadLocalFiles. Nothing in this class clears it, so
     * uploads include every file downloaded since construction.
     */
    private ArrayList<String> downloadedFiles = new ArrayList<>();
    /**
     * Static, so every instance shares it, and constructing a new manager wipes the value a
     * previous check stored.
     */
    public static String latestVersion = "";

    public ModelUpdateManager(Context context, Activity activity, Handler handler) {
        this.context = context;
        this.activity = activity;
        this.handler = handler;
        this.apiClient = UpdateChecker.getInstance();
        this.imei = SpeedTestOpenApi.getIMEI();
        latestVersion = "" ;
    }

    /**
     * Returns false and posts MSG_FILE_DOWNLOAD_FAILED on any exception. Otherwise it posts one
     * progress message per 4096-byte read and a done message at the end.
     */
    private boolean downloadFile(String url, String finalFileName) {
        boolean result = true;
        try {
            int count;
            URL URL = new URL(url);
            HttpURLConnection conection = (HttpURLConnection) URL.openConnection();
            conection.setRequestMethod("GET");
            conection.setReadTimeout(15000);
            conection.connect();
            // Used as the percentage denominator. A length of 0 makes the division throw
            // ArithmeticException, which is caught and reported as a failure.
            int contentLength = conection.getContentLength();


            String filePath = downloadDir + finalFileName;
            File file = new File(filePath);
            // Canonical paths resolve "..", so a name such as "../x" lands outside downloadDir and
            // is refused with an IOException before anything is written.
            String baseDir = new File(downloadDir).getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(baseDir)) {
                conection.disconnect();
                throw new IOException("Invalid file name: " + finalFileName);
            }

            URL.openConnection();
            InputStream input = new BufferedInputStream(conection.getInputStream());
            // Recorded as soon as the stream opens, before any bytes are written.
            downloadedFiles.add(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            OutputStream output = new FileOutputStream(file);
            byte data[] = new byte[4096];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // Example: with contentLength 10,000, after the first 4096 bytes this gives
                // 409,600 / 10,000 = 40%.
                String script = "文件" + finalFileName + "下载了 " + (total * 100) / contentLength + "%\n";
                Message message = handler.obtainMessage();
                message.what = MSG_FILE_DOWNLOAD_PROGRESS;
                message.obj = script;
                handler.sendMessage(message);

            }
            input.close();
            output.close();
            String scriptDownloadDone = "文件" + finalFileName + "下载成功!";
            Message message = handler.obtainMessage();
            message.what = MSG_FILE_DOWNLOAD_DONE;
            message.obj = scriptDownloadDone;
            handler.sendMessage(message);

        } catch (Exception e) {
            handler.sendEmptyMessage(MSG_FILE_DOWNLOAD_FAILED);
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns null without calling the server when the device id is empty, and null when the reply
     * is "" or "error". Any other reply is parsed as JSON.
     */
    private FirmwareUpdateResponseBean requestFirmwareInfo() {
        FirmwareUpdateAskBean firmwareUpdateAskBean = new FirmwareUpdateAskBean();
        firmwareUpdateAskBean.meid = NetTool.getMeid(context);
        if("".equals(firmwareUpdateAskBean.meid))
            return null;
        firmwareUpdateAskBean.method = "getST113Config";
        firmwareUpdateAskBean.region113_type = "dslejz";
        firmwareUpdateAskBean.software_marker = "Giga327";
        firmwareUpdateAskBean.ver = "1.1";
        firmwareUpdateAskBean.sover = "";
        firmwareUpdateAskBean.sysver = "2.6";
        firmwareUpdateAskBean.ISSUCCESS = "0";

        String firmwareUpdateResult = apiClient.checkFirmwareUpdate(firmwareUpdateAskBean, handler);
        if("".equals(firmwareUpdateResult) || "error".equals(firmwareUpdateResult))
            return null;
        else  {
            return JsonUtils.fromJson(firmwareUpdateResult,FirmwareUpdateResponseBean.class);
        }
    }

    private void checkFirmwareUpdate() {

        // Runs on the caller's thread, so the downloads below block the pingUpdateServer worker
        // until they finish.
        FirmwareUpdateResponseBean firmwareUpdateInfo = requestFirmwareInfo();
        if (firmwareUpdateInfo != null && !"".equals(firmwareUpdateInfo)) {
            boolean result = true;

            latestVersion = firmwareUpdateInfo.getVersion();

            List<FirmwareUpdateResponseBean.Region113JsonBean.FilelistBean> fileInfoList = firmwareUpdateInfo.getRegion113_json().getFilelist();

            if (fileInfoList != null && fileInfoList.size() > 0) {
                // Stops at the first failed file, so later files are not fetched after a failure.
                for (int i = 0; result && (i < fileInfoList.size()); i++) {
                    FirmwareUpdateResponseBean.Region113JsonBean.FilelistBean fileInfo = fileInfoList.get(i);
                    if (fileInfo != null && !"".equals(fileInfo.getUrl()) ) {
                        result = downloadFile(fileInfo.getUrl(), fileInfo.getName());
                    } else {
                        // A null entry or one with an empty URL stops the loop without any failure
                        // message of its own.
                        result = false;
                    }
                }
            }
            // An empty or null file list leaves result true, so MSG_FIRMWARE_READY is posted with
            // nothing downloaded.
            if (result) {
                handler.sendEmptyMessage(MSG_FIRMWARE_READY);
            }
        } else {
            handler.sendEmptyMessage(MSG_FIRMWARE_INFO_EMPTY);

        }
    }

    private void checkDeviceSsh() {
        try {
            // Probes SSH port 22. syncFtpFiles starts its own thread, so this returns without
            // waiting for the sync.
            if (NetTool.isPortReachable(Endpoints.host("192.168.2.201"), Endpoints.port("192.168.2.201", 22))) {
                handler.sendEmptyMessage(MSG_DEVICE_SSH_OK);
                syncFtpFiles();
            } else {
                handler.sendEmptyMessage(MSG_DEVICE_SSH_FAILED);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadLocalFiles() {
        new Thread() {
            @Override
            public void run() {
                FtpHelper helper;
                try {
                    helper = new FtpHelper(true);
                    // A failed login posts MSG_FTP_LOGIN_FAILED, but an exception anywhere in this
                    // block posts nothing.
                    if (helper.connectAndLogin(Endpoints.host("192.168.2.201"), Endpoints.port("192.168.2.201", 21), "ftpuser", "<ftp-password>")) {
                        String cur = helper.getCurrentDirectory();
                        String remoteDir = "";
                        // The remote target directory depends on whether the FTP login directory
                        // path contains "bpi-data".
                        if (cur.indexOf("bpi-data") > -1) {
                            remoteDir = "/bpi-data/senter/senterspeed/";
                        } else {
                            remoteDir = "/senterspeed/";
                        }
                        for (int i = 0; i < downloadedFiles.size(); i++) {
                            String localFilePath = downloadedFiles.get(i);
                            File localFile = new File(localFilePath);
                            // Only the local file name is kept, so two recorded paths with the
                            // same name upload to the same remote file.
                            helper.uploadFile(remoteDir + localFile.getName(), localFilePath);
                        }
                        helper.disconnect();
                        handler.sendEmptyMessage(MSG_FTP_UPLOAD_DONE);
                    } else {
                        handler.sendEmptyMessage(MSG_FTP_LOGIN_FAILED);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * The message sent depends only on scriptFlag, not on what the command returned. Flag 1 waits
     * 1 s and posts RUN_OK, flag 0 waits 6 s and posts RUN_FAILED, and any other value posts
     * nothing.
     */
    public void runDeviceCommand(final int scriptFlag, final String command) {
        new Thread() {
            @Override
            public void run() {
                try {
                    NetTool.execSshCommand(Endpoints.host("192.168.2.201"), "root", "<ssh-password>", Endpoints.port("192.168.2.201", 22), "", "", command);
                    if (scriptFlag == 1) {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(MSG_DEVICE_RUN_OK);
                    } else if (scriptFlag == 0) {
                        Thread.sleep(6000);
                        handler.sendEmptyMessage(MSG_DEVICE_RUN_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void pingDevice() {
        new Thread() {
            @Override
            public void run() {
                String result = NetTool.runShellCommand("ping -c 3 " + Endpoints.host("192.168.2.201"));
                // Counts as reachable when 2 or 3 of the 3 pings were answered; "1 received" is
                // treated as unreachable.
                if (result.contains("3 received") || result.contains("2 received")) {
                    handler.sendEmptyMessage(MSG_DEVICE_REACHABLE);
                    // Called on this same worker thread after the reachable message has been
                    // posted.
                    checkDeviceSsh();
                } else {
                    handler.sendEmptyMessage(MSG_DEVICE_UNREACHABLE);
                }
            }
        }.start();
    }

    public void pingUpdateServer() {
        new Thread() {
            @Override
            public void run() {

                String result = NetTool.runShellCommand("ping -c 3 " + Endpoints.host("update.example"));
                if (result.contains("3 received") || result.contains("2 received")) {
                    handler.sendEmptyMessage(MSG_UPDATE_SERVER_REACHABLE);
                    // Runs the whole firmware check and all downloads on this thread.
                    checkFirmwareUpdate();
                } else {
                    handler.sendEmptyMessage(MSG_UPDATE_SERVER_UNREACHABLE);
                }
            }
        }.start();
    }

    public void repairSystem() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = NetTool.readRemoteScript(Endpoints.host("192.168.2.201"), "root", "<ssh-password>", Endpoints.port("192.168.2.201", 22), "", "");
                    // When the remote script output contains either phrase, the fstab setup is
                    // skipped and only a notice is reported.
                    if (result.indexOf("No such file or directory") > -1 || result.indexOf("e2fsck") > -1) {
                        //出现这两个词语之一时不做修复
                        result = "该机器的系统无须做恢复处理，请放心使用.....";
                    } else {
                        result = NetTool.runSshFstabSetup(Endpoints.host("192.168.2.201"), "root", "<ssh-password>", Endpoints.port("192.168.2.201", 22), "", "");
                        Thread.sleep(2 * 1000);
                        result = result + "系统补丁修复完成....";
                    }


                    // Both branches post MSG_REPAIR_DONE with the text in obj. An exception posts
                    // nothing.
                    Message message = handler.obtainMessage();
                    message.what = MSG_REPAIR_DONE;
                    message.obj = result;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Compares the stored version, with "Ver" removed, against latestVersion as decimal numbers.
     * For example, "Ver1.5" against "1.6" gives 1.6 > 1.5, so the result is true. An empty stored
     * value gives true.
     */
    public boolean isNewerVersion() {
        try{
            String nbtwVer = Prefs.getPrefString(context, "speetSoftVer", "");
            if (!"".equals(nbtwVer)) {
                String temp = nbtwVer.replace("Ver", "");
                //字符串截取
                double currentVer = Double.valueOf(temp).doubleValue();
                double lastVer = Double.valueOf(latestVersion).doubleValue();
                return (lastVer > currentVer);
            } else {
                return true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // Any value that does not parse as a number, including an empty latestVersion before a
            // firmware check, makes this return false.
            return false;
        }
    }

    public void rebootDevice() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 1.5 s after the SSH call and then posts MSG_REBOOT_DONE; an exception
                    // posts nothing.
                    NetTool.sshShutdown(Endpoints.host("192.168.2.201"), "root", "<ssh-password>", Endpoints.port("192.168.2.201", 22), "", "");
                    Thread.sleep(1500);
                    handler.sendEmptyMessage(MSG_REBOOT_DONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    public void release() {
    }

    public void syncFtpFiles() {
        new Thread() {
            @Override
            public void run() {
                FtpHelper helper;
                try {
                    helper = new FtpHelper(true);
                    if (helper.connectAndLogin(Endpoints.host("192.168.2.201"), Endpoints.port("192.168.2.201", 21), "ftpuser", "<ftp-password>")) {
                        String cur = helper.getCurrentDirectory();
                        String remoteDir = "";
                        if (cur.indexOf("bpi-data") > -1) {
                            remoteDir = "/bpi-data/senter/senterspeed/";
                        } else {
                            remoteDir = "/senterspeed/";
                        }
                        // Fills helper.fileList with the entries under remoteDir.
                        helper.collectFiles(remoteDir);
                        for (String file : helper.fileList) {
                            // Entries are compared as full remote paths, so only remoteDir +
                            // "senterspeed.sh" is kept and every other entry is deleted.
                            if (!file.equals(remoteDir + "senterspeed.sh")) {
                                helper.deleteFile(remoteDir, file);
                            }
                        }
                        helper.disconnect();
                        handler.sendEmptyMessage(MSG_FTP_SYNC_DONE);
                    } else {
                        handler.sendEmptyMessage(MSG_FTP_LOGIN_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
