/*
 * Static helpers for a speed-test app. They convert byte rates to display units, read network and
 * device details by running shell commands through CommandRunner and parsing the text, and read
 * another package's preferences. Several methods run commands on a remote host over SSH with JSch;
 * these share one connect sequence and one polling read loop. Others time a URL with curl and run
 * small string and JSON checks. The shared state is the static cachedPublicIp and the
 * SpeedTestConfig fields that checkClickInterval and initLogDir write.
 */
package com.ralvivan.speedtest.util;

import com.ralvivan.support.util.SenterLog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.logger.Logger;
import app.net.NetworkUtil;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.Endpoints;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NetTool {


    /**
     * Last public IPv4 address that fetchPublicIp accepted; it keeps its initial literal until a
     * fetch returns a valid address.
     */
    static String        cachedPublicIp = "192.168.1.66";


    /**
     * Log tag used by every logging call in this class; it is public and not final, so other code
     * can reassign it.
     */
    public static String    TAG      = "UnitTool";

    /**
     * Converts a byte-per-second rate using iUnit as the kilo base. For example, with speed
     * 1,250,000 and iUnit 1000, mega is 1,000,000, so "Mbps" gives 1.25 * 8 = 10.0.
     */
    public static float convertSpeedF(String delayType, float speed, int iUnit) {
        //speed  B/s
        float result = 0;
        int kilo = iUnit;
        int mega = iUnit * iUnit;
        // Unit names are matched exactly and case-sensitively, so "MB/s" or any unknown string
        // takes the Mbps formula in the final branch. A null delayType throws here.
        if (delayType.equals("Mbps")) {
            result = speed / mega * 8;
        } else if (delayType.equals("KB/s")) {
            result = speed / kilo;
        } else if (delayType.equals("MB/S")) {
            result = speed / mega;

        } else if (delayType.equals("Kbps")) {
            result = speed / kilo * 8;

        } else {
            result = speed / mega * 8;

        }
        return result;
    }


    /**
     * Holds one curl timing result as strings, filled by measureUrlTiming; the Gson names match
     * the field names except startTransferTime, which maps to "starttransferTime".
     */
    public static class CurlTiming {
        @com.google.gson.annotations.SerializedName("nameLookupTime")
        public String nameLookupTime;
        @com.google.gson.annotations.SerializedName("connectTime")
        public String connectTime;
        @com.google.gson.annotations.SerializedName("starttransferTime")
        public String startTransferTime;
        @com.google.gson.annotations.SerializedName("totalTime")
        public String totalTime;
        @com.google.gson.annotations.SerializedName("delayTime")
        public String delayTime;
        @com.google.gson.annotations.SerializedName("errCode")
        public String errCode;
    }


    /**
     * Integer version of convertSpeedF with a fixed 1024 base, so fractions are truncated. For
     * example, 1,500,000 B/s as "Mbps" is 12,000,000 / 1,048,576 = 11.
     */
    public static long convertSpeed(String delayType, long speed) {
        //speed  B/s
        long result = 0;
        int kilo = 1024;
        int mega = kilo * kilo;
        if (delayType.equals("Mbps")) {
            result = speed * 8 / mega;
        } else if (delayType.equals("KB/s")) {
            result = speed / kilo;
        } else if (delayType.equals("MB/S")) {
            result = speed / mega;

        } else if (delayType.equals("Kbps")) {
            // Divides before multiplying, so the remainder is dropped first: 3000 B/s gives 3000 /
            // 1024 = 2, then 2 * 8 = 16.
            result = speed / kilo * 8;

        } else {
            result = speed / mega * 8;

        }
        return result;
    }



    /**
     * Returns the gateway from the first routing-table line containing "default via", or "" when
     * no such line exists.
     */
    public static String getGatewayIp() {
        List<String> lines = CommandRunner.run("ip route list table 0");
        int size = lines.size();
        if (size > 0) {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.trim().contains("default via")) {//default via 10.189.145.253 dev wlan1
                    String ipFirst = line.substring(12);
                    int spaceIndex = ipFirst.trim().indexOf(" ");
                    String ip = ipFirst.substring(0, spaceIndex);
                    return ip;
                }
            }
        }
        return "";
    }

    /**
     * The value comes from DeviceInfo2.getImei, not from the passed context, and is logged before
     * it is returned.
     */
    @SuppressLint("MissingPermission")
    public static String getMeid(Context mContext) {

        String meid = DeviceInfo2.getImei();
        Logger.logInfo(TAG, "MEID现在==" + meid);
        return meid;
    }


    /**
     * Reads a string from another installed package's preferences; this needs a context created
     * for that package.
     */
    public static String getPackageSharedString(Context context, String pName, String fileName, String defaultValue) {
        Context pContext = null;
        try {
            pContext = context.createPackageContext(pName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package returns "", not defaultValue.
            return "";
        }
        // The preferences file is named after the package, and fileName is used as the key inside
        // it; an empty stored value falls back to defaultValue.
        SharedPreferences settings = pContext.getSharedPreferences(pName, Context.MODE_WORLD_READABLE);
        String value = settings.getString(fileName, "");
        if (value == null || value.equals("")) {
            return defaultValue;
        }
        return value;
    }


    /**
     * Writes the given flag into the "mShowing" field by reflection, bypassing the dialog's own
     * methods.
     */
    public static void setDialogShowing(DialogInterface dialog, boolean flag) {
        try {

            // The field must be declared on the dialog's direct superclass; otherwise the
            // exception is printed and the dialog is left unchanged.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rejects a call made within 500 ms of the last accepted one, or within
     * SpeedTestConfig.timeoutMillis when it repeats the last error code. For example, with the
     * last acceptance at t=10,000 ms for code 3 and a 2,000 ms timeout, a call at 11,000 with code
     * 3 is rejected, while one with code 4 is accepted.
     */
    public static boolean checkClickInterval(int errorCode) {
        if ((System.currentTimeMillis() - SpeedTestConfig.startTimeMillis) < 500
                || ((System.currentTimeMillis() - SpeedTestConfig.startTimeMillis) < SpeedTestConfig.timeoutMillis &&
                errorCode == SpeedTestConfig.lastErrorCode)) {
            Logger.logInfo(TAG, "点击太快不产生动作");
            return false;
        }
        // Only accepted calls update the shared static state, so rejected calls do not extend the
        // wait.
        SpeedTestConfig.startTimeMillis = System.currentTimeMillis();
        SpeedTestConfig.lastErrorCode = errorCode;
        return true;
    }


    /**
     * Returns true only when the process from Prefs.exec exits with code 0; any exception returns
     * false.
     */
    public static boolean chmod777(String absPath) {
        try {
            Process p = Prefs.exec("chmod -R 777 " + absPath);
            int rc = p.waitFor();

            if (rc == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens an SSH shell, types command into it and returns what the shell printed, decoded as
     * ISO-8859-1. A key file is used when given, with its passphrase when that is non-empty.
     */
    public static String execSshCommand(String host, String user, String pwd, int port, String file, String passphrase, String command) {
        String       returnMsg = "";
        Session      session   = null;
        Channel      channel   = null;
        JSch         jsch      = new JSch();
        try {
            if (file != null && !"".equals(file)) {
                if (passphrase != null && !"".equals(passphrase)) {
                    jsch.addIdentity(file, passphrase);
                }
                else {
                    jsch.addIdentity(file);
                }
            }
            // A port of zero or less uses JSch's default SSH port.
            if (port <= 0) {
                session = jsch.getSession(user, host);
            }
            else {
                session = jsch.getSession(user, host, port);
            }

            if (session == null) {
                throw new Exception("session is null");
            }
            // The password is set even when a key file was added, so both forms of authentication
            // are available to JSch.
            session.setPassword(pwd);
            // 不检查 hostKey
            session.setConfig("StrictHostKeyChecking", "no");
            // 连接超时时间
            session.connect(1000 * 30);
            // A shell channel receives the command as typed input, so command needs a trailing
            // newline before the remote shell runs it.
            channel = session.openChannel("shell");
            channel.connect(1 * 1000);


            InputStream instream = channel.getInputStream();
            OutputStream outstream = channel.getOutputStream();


            outstream.write(command.getBytes());
            outstream.flush();

            byte[] buffer = new byte[1024];
            int iTotalLen = 0;
            ByteArrayOutputStream received = new ByteArrayOutputStream();

            // 读取 shell 输出：有数据就读，没读到数据时等待，已读到数据且暂无更多数据或通道关闭时结束
            while (true) {
                // While nothing has been read and the channel is open, the loop sleeps 500 ms per
                // pass with no limit. Once any byte has arrived, the first empty poll ends it, so
                // output that arrives after that gap is not in the result.
                if (instream.available() > 0) {
                    int len = instream.read(buffer, 0, 1024);
                    iTotalLen += len;
                    if (len >= 0) {
                        received.write(buffer, 0, len);
                        continue;
                    }
                }
                if (channel.isClosed()) {

                    if (instream.available() > 0) {
                        continue;
                    }
                    System.out.println("exit-status: " + channel.getExitStatus());
                }
                else if (instream.available() <= 0&&iTotalLen>0) {//instream已经没有东西了，并且读取的len不为0
                    String doneMsg = "instream已经没有东西了，并且读取的len不为0，len = " + iTotalLen;
                }
                else {
                    try {
                        Thread.sleep(500);
                        continue;
                    }
                    catch (Exception ee) {
                        ee.printStackTrace();
                    }

                }
                break;

            }
            // ISO-8859-1 maps each byte to exactly one char. Any exception before this line leaves
            // the result as "".
            returnMsg = new String(received.toByteArray(), "iso8859-1");
            outstream.close();
            instream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and failure alike, so the session and channel are released even
            // after an exception.
            if (session != null) {
                session.disconnect();
            }
            if (channel != null) {
                channel.disconnect();
            }
        }
        return returnMsg;
    }


    /**
     * Returns true if DNS resolution and a TCP connect both succeed; any IOException, including an
     * unknown host, returns false. No connect timeout is set, so the call waits as long as the
     * platform's connect attempt takes.
     */
    public static boolean isPortReachable(String hostname, int port) {
        Socket socket = null;
        try {
            InetAddress.getByName(hostname);
            socket = new Socket(hostname, port);
            socket.close();
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }


    /**
     * Same result as json.has(key), with a log line when the key is missing; a null json throws.
     */
    public static boolean hasJsonKey(JSONObject json, String key) {
        boolean b = false;
        if (json.has(key)) {
            b = true;
        }
        else {
            Logger.logInfo(TAG, "未找到key=" + key);
        }
        return b;
    }

    /**
     * Returns the first line printed for the dummy0 interface's address file, or "" when the
     * command prints nothing.
     */
    public final static String getMacAddress() {
        List<String> lines = CommandRunner.run("cat /sys/class/net/dummy0/address");
        int size = lines.size();
        String mac = "";
        if (size > 0) {
            mac = lines.get(0);
        }
        Logger.logInfo(TAG, "获取到的MAC：" + mac);
        return mac;
    }


    /**
     * 获取软件版本名称。没有找到则返回"没找到version name"
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the app declares none, and null is returned as is.
            return pi.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "没找到version name";
    }


    /**
     * Looks up ip in the ARP table and returns the matching hardware address in upper case, or ""
     * when no line matches.
     */
    public static String getMacByIp(String ip) {
        List<String> lines = CommandRunner.run("busybox arp -a -v");
        int size = lines.size();
        String mac = "";
        if (size > 0) {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.trim().contains("(" + ip + ")")) {
                    // 截取第一个冒号前两位到最后一个冒号后两位，即 MAC 地址
                    int maoIndex = line.indexOf(":");
                    int startIndex = maoIndex - 2;
                    int endIndex = line.lastIndexOf(":") + 3;
                    if (maoIndex >= 2) {
                        mac = line.substring(startIndex, endIndex);
                    }
                    break;
                }
            }
        }
        // Locale.ENGLISH keeps the upper-casing independent of the device language.
        return mac.toUpperCase(Locale.ENGLISH);
    }


    /**
     * True only for a non-empty string made entirely of ASCII digits: "007" passes, while "-1",
     * "1.5" and " 1" fail.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


    /**
     * True for null, "" or any string whose characters are all at or below U+0020, which trim
     * removes.
     */
    public static boolean isBlank(String s) {
        if (s == null || s.trim().length() == 0 || "".equals(s.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Runs cmd through "sh -c" and returns its non-blank lines, each followed by "\n". The exit
     * code is not checked, and an exception returns whatever was collected so far.
     */
    public static String runShellCommand(String cmd) {
        String[] cmds = {"sh", "-c", cmd};
        String msg = "";
        Process ps = null;

        try {
            ps = Runtime.getRuntime().exec(cmds);
            BufferedReader normalReader = new BufferedReader(new InputStreamReader(ps.getInputStream()), 7777);
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(ps.getErrorStream()), 7777);
            String line = null;
            // Standard output is read to its end before standard error, so all stdout lines come
            // before all stderr lines in the result.
            while ((line = normalReader.readLine()) != null) {
                if (!NetTool.isBlank(line)) {
                    msg = msg + line + "\n";
                }
            }

            while ((line = errorReader.readLine()) != null) {
                if (!NetTool.isBlank(line)) {
                    msg = msg + line + "\n";
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Sends "shutdown -h now" over an SSH shell, using the same connect steps as execSshCommand.
     */
    public static void sshShutdown(String host, String user, String pwd, int port, String file, String passphrase) throws Exception {
        Session      session   = null;
        Channel      channel   = null;
        JSch         jsch      = new JSch();
        if (file != null && !"".equals(file)) {
            if (passphrase != null && !"".equals(passphrase)) {
                jsch.addIdentity(file, passphrase);
            }
            else {
                jsch.addIdentity(file);
            }
        }
        if (port <= 0) {
            session = jsch.getSession(user, host);
        }
        else {
            session = jsch.getSession(user, host, port);
        }

        if (session == null) {
            throw new Exception("session is null");
        }
        session.setPassword(pwd);
        session.setConfig("StrictHostKeyChecking", "no");
        // Exceptions raised up to and including this connect propagate to the caller; those raised
        // after it are printed and swallowed.
        session.connect(1000 * 30);
        try {
            channel = session.openChannel("shell");
            channel.connect(1 * 1000);
            InputStream instream = channel.getInputStream();
            OutputStream outstream = channel.getOutputStream();

            String command = "shutdown -h now \n";
            outstream.write(command.getBytes());
            outstream.flush();
            byte[] buffer = new byte[1024];
            int iTotalLen = 0;
            // Reads the shell's output only to wait with the same polling rule; the text is not
            // returned.
            while (true) {
                if (instream.available() > 0) {
                    int len = instream.read(buffer, 0, 1024);
                    iTotalLen += len;
                    if (len >= 0) {
                        continue;
                    }
                }
                if (channel.isClosed()) {

                    if (instream.available() > 0) {
                        continue;
                    }
                    System.out.println("exit-status: " + channel.getExitStatus());
                }
                else if (instream.available() <= 0 && iTotalLen > 0) {//instream已经没有东西了，并且读取的len不为0
                    String doneMsg = "instream已经没有东西了，并且读取的len不为0，len = " + iTotalLen;
                }
                else {
                    try {
                        Thread.sleep(500);
                        continue;
                    }
                    catch (Exception ee) {
                        ee.printStackTrace();
                    }

                }
                break;

            }
            String outMsg = "NEW转换输出结果并打印出来:" + new String(buffer, 0, iTotalLen, "iso8859-1");

            outstream.close();
            instream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            session.disconnect();
            if (channel != null) {
                channel.disconnect();
            }
        }
    }


    /**
     * Runs three edits on the remote host in one shell session and returns their output, with each
     * command's output followed by "\n".
     */
    public static String runSshFstabSetup(String host, String user, String pwd, int port, String file, String passphrase) {
        String       returnMsg = "";
        Session      session   = null;
        Channel      channel   = null;
        JSch         jsch      = new JSch();
        String       command   = "";
        try {
            if (file != null && !"".equals(file)) {
                if (passphrase != null && !"".equals(passphrase)) {
                    jsch.addIdentity(file, passphrase);
                }
                else {
                    jsch.addIdentity(file);
                }
            }
            if (port <= 0) {
                session = jsch.getSession(user, host);
            }
            else {
                session = jsch.getSession(user, host, port);
            }

            if (session == null) {
                throw new Exception("session is null");
            }
            session.setPassword(pwd);
            // 不检查 hostKey
            session.setConfig("StrictHostKeyChecking", "no");
            // 连接超时时间
            session.connect(1000 * 30);
            channel = session.openChannel("shell");
            channel.connect(1 * 1000);

            InputStream instream = channel.getInputStream();
            OutputStream outstream = channel.getOutputStream();
            for (int i = 0; i < 3; ++i) {
                if (i == 0) {
                    command = "sed -i '/mmcblk0p7/d' /etc/fstab \n";
                }
                else if (i == 1) {
                    command = "sed -i '6a e2fsck -p -b 8193 /dev/mmcblk0p7' /var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh \n";
                }
                else {
                    command = "sed -i '7a mount /dev/mmcblk0p7 /bpi-data' /var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh \n";
                }

                outstream.write(command.getBytes());
                outstream.flush();

                // The buffer and collector are fresh for each command, so each output is read
                // separately by the same polling rule.
                byte[] buffer = new byte[1024];
                int iTotalLen = 0;
                ByteArrayOutputStream received = new ByteArrayOutputStream();

                while (true) {
                    if (instream.available() > 0) {
                        int len = instream.read(buffer, 0, 1024);
                        iTotalLen += len;
                        if (len >= 0) {
                            received.write(buffer, 0, len);
                            continue;
                        }
                    }
                    if (channel.isClosed()) {

                        if (instream.available() > 0) {
                            continue;
                        }
                        System.out.println("exit-status: " + channel.getExitStatus());
                    }
                    else if (instream.available() <= 0&&iTotalLen>0) {//instream已经没有东西了，并且读取的len不为0
                        String doneMsg = "instream已经没有东西了，并且读取的len不为0，len = " + iTotalLen;
                    }
                    else {
                        try {
                            Thread.sleep(500);
                            continue;
                        }
                        catch (Exception ee) {
                            ee.printStackTrace();
                        }

                    }
                    break;

                }
                String tmpOut = new String(received.toByteArray(), "iso8859-1");
                returnMsg = returnMsg + tmpOut + "\n";
            }
            outstream.close();
            instream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {

            if (session != null) {
                session.disconnect();
            }
            if (channel != null) {
                channel.disconnect();
            }
        }
        return returnMsg;
    }

    /**
     * Returns the autorun script's contents as printed by cat in a remote shell, or "" on any
     * exception before decoding.
     */
    public static String readRemoteScript(String host, String user, String pwd, int port, String file, String passphrase) {
        String       returnMsg = "";
        Session      session   = null;
        Channel      channel   = null;
        JSch         jsch      = new JSch();
        String       command   = "";
        try {
            if (file != null && !"".equals(file)) {
                if (passphrase != null && !"".equals(passphrase)) {
                    jsch.addIdentity(file, passphrase);
                }
                else {
                    jsch.addIdentity(file);
                }
            }
            if (port <= 0) {
                session = jsch.getSession(user, host);
            }
            else {
                session = jsch.getSession(user, host, port);
            }

            if (session == null) {
                throw new Exception("session is null");
            }
            session.setPassword(pwd);
            // 不检查 hostKey
            session.setConfig("StrictHostKeyChecking", "no");
            // 连接超时时间
            session.connect(1000 * 30);
            channel = session.openChannel("shell");
            channel.connect(1 * 1000);

            InputStream instream = channel.getInputStream();
            OutputStream outstream = channel.getOutputStream();

                command = "cat /var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh \n";

            outstream.write(command.getBytes());
            outstream.flush();

            byte[] buffer = new byte[1024];
            int iTotalLen = 0;
            ByteArrayOutputStream received = new ByteArrayOutputStream();

            while (true) {
                if (instream.available() > 0) {
                    int len = instream.read(buffer, 0, 1024);
                    iTotalLen += len;
                    if (len >= 0) {
                        received.write(buffer, 0, len);
                        continue;
                    }
                }
                if (channel.isClosed()) {

                    if (instream.available() > 0) {
                        continue;
                    }
                    System.out.println("exit-status: " + channel.getExitStatus());
                }
                else if (instream.available() <= 0&&iTotalLen>0) {//instream已经没有东西了，并且读取的len不为0
                    String doneMsg = "instream已经没有东西了，并且读取的len不为0，len = " + iTotalLen;
                }
                else {
                    try {
                        Thread.sleep(500);
                        continue;
                    }
                    catch (Exception ee) {
                        ee.printStackTrace();
                    }

                }
                break;

            }
            returnMsg = new String(received.toByteArray(), "iso8859-1");
            outstream.close();
            instream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {

            if (session != null) {
                session.disconnect();
            }
            if (channel != null) {
                channel.disconnect();
            }
        }
        return returnMsg;
    }



    /**
     * Times one request to url with curl and returns a CurlTiming; when the command prints
     * nothing, every field is null.
     */
    public static CurlTiming measureUrlTiming(String url) {
        CurlTiming curlTiming = null;

        // The -w output has no newline, so the echo adds ":exitcode" to the same line, for example
        // "0.0012:0.0340:0.0810:0.0815:0". curl reports these times in seconds.
        String cmd = "curl --connect-timeout 2 -m 5 -o dev/null -s -w %{time_namelookup}:%{time_connect}:%{time_starttransfer}:%{time_total} " + shellQuote(url) + "; echo :$?";
        List<String> lines = CommandRunner.run(cmd);
        int size = lines.size();
        String ret = "";
        if (size > 0) {

            ret = lines.get(0);//.0001:.0001:.0001:.0001:22
        }
        Logger.logVerbose(TAG, url + "获取到的时间（ms）域名解析时间|连接时间|第一个包到达时间|总共用的时间：" + ret);

        curlTiming = new CurlTiming();
        if (ret != null && !"".equals(ret)) {
            // Fields 0 to 3 are name lookup, connect, first byte and total time; field 4 is curl's
            // exit code.
            String[] rets = ret.split(":");
            curlTiming.errCode = rets[4];
            // Only exit code 0 fills in real timings. Any other code, such as 28 for a curl
            // timeout, sets all five times to the 999.999 sentinel.
            if ("0".equals(curlTiming.errCode)) {
                curlTiming.nameLookupTime = rets[0];//解析域名的时间
                curlTiming.connectTime = rets[1];//连接域名的时间
                curlTiming.startTransferTime = rets[2];//第一个包到达时间
                curlTiming.totalTime = rets[3];//获取网址的总共时间
                // delayTime is the wait between connection and first byte; with connect 0.034 and
                // first byte 0.081, it is about 0.047.
                curlTiming.delayTime = "" + (Float.parseFloat(curlTiming.startTransferTime) - Float.parseFloat(curlTiming.connectTime));
            }
            else {
                //加一个错误的处理：
                curlTiming.delayTime = "999.999";
                curlTiming.nameLookupTime = "999.999";
                curlTiming.connectTime = "999.999";
                curlTiming.startTransferTime = "999.999";
                curlTiming.totalTime = "999.999";
            }
        }
        return curlTiming;
    }

    /**
     * Wraps s in single quotes and turns each embedded quote into '\'' so the shell reads it
     * literally: it's becomes 'it'\''s', and null becomes ''.
     */
    private static String shellQuote(String s) {
        return "'" + (s == null ? "" : s.replace("'", "'\\''")) + "'";
    }

    /**
     * Points SpeedTestConfig.lastResult at a fixed log folder under /storage/sdcard0 and has
     * LogcatFileManager ensure that folder exists.
     */
    public static void initLogDir() {
        //文件路径

        String log = "/storage/sdcard0";
        SpeedTestConfig.lastResult = log + "/BigSpeed_Log/";
        LogcatFileManager.getInstance().ensureLogDir(SpeedTestConfig.lastResult);

    }


    /**
     * Requests the public IP over HTTP and returns it when the trimmed reply is an IPv4 address.
     * Otherwise it returns the previous cached value.
     */
    public static String fetchPublicIp() {
        String tempPublicIp = "";
        String url = Endpoints.url("https://ifconfig.co/ip");
        Logger.logObject(TAG, url);
        try {
            tempPublicIp = SpeedTestApplication.pdaSelfManager.request(url, null, null);
            Logger.logObject(TAG,"response = " + tempPublicIp);
        }
        catch (IOException e) {
            e.printStackTrace();
            Logger.logInfo(TAG, e.toString());
        }
        // After an IOException the reply is still "", which fails this check, so a failed fetch
        // leaves the cache unchanged.
        if (NetworkUtil.isIpv4Address(tempPublicIp.trim())) {
            cachedPublicIp = tempPublicIp.trim();
        }
        return cachedPublicIp;
    }


}
