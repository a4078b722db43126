/*
 * Implements the network side of the platform contract by running shell commands through
 * CommandRunner and reading Android system properties. Hardware power calls are left to subclasses
 * and to the throwing defaults. Dialing starts or stops the pppd_aim_pppoe init service.
 * Credentials live in a one-line file that setPPPoEParams writes and getPppoeUserNameAndPassword
 * parses. checkPPPoEState and getPPPoEError report progress from the ppp0 interface state and the
 * net.gprs.ppp-exit property. Readers that switch CommandRunner's verbose output off call
 * restoreVerbose afterwards, so those calls must stay paired.
 */
package app.device.system;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Abstract, so each concrete platform extends it and still supplies the duplex PON methods and
 * every hardware call it supports.
 */
abstract class PppoeControl extends PlatformControl.PlatformControlBase {
    private static final String startDhcpCmd = "start dhcpcd-eth";
    /**
     * A single-line credential file that setPPPoEParams overwrites and getPppoeUserNameAndPassword
     * reads back with cat.
     */
    private static final String aimInfoPath = "/data/data/com.android.providers.telephony/aimInfo";
    /**
     * pppoe打开命令
     */
    private static final String startPppoeCmd = "start pppd_aim_pppoe";
    /**
     * ppp0状态执行脚本，判断是否成功拨上号的一个标记
     */
    private static final String ppp0OperStateCmd = "cat /sys/class/net/ppp0/operstate";
    /**
     * pppoe关闭命令
     */
    private static final String stopPppoeCmd = "stop pppd_aim_pppoe";
    private static final String TAG = "SystemControl";
    interface ToggleCallback {
        String getPath();
        Boolean isEnabled();
        void setValue(boolean value);
        public static enum SwitchMode {
            ON,
            OFF,
            IGNORE;

            /**
             * ON returns the input unchanged, OFF returns its negation, and IGNORE always
             * returns true. For example, OFF.apply(true) is false.
             */
            public boolean apply(boolean value) {
                switch (this) {
                    case IGNORE:
                        value = true;
                        break;
                    case OFF:
                        value = !value;
                        break;
                    case ON:
                        break;
                    default:
                        throw new IllegalStateException();
                }
                return value;
            }
        }
    }
    /**
     * The pattern also matches an empty string, but readPppoeErrorCode checks the length first, so
     * only one or more digits reach parseInt. A digit run past the int range, such as eleven
     * nines, still matches the pattern and makes parseInt throw NumberFormatException.
     */
    private Pattern digitsPattern = Pattern.compile("[0-9]*");
    /**
     * Returns 0 when the trimmed property is empty or holds any non-digit. For example, " 12 "
     * gives 12, while "-1" or "12a" give 0.
     */
    private int readPppoeErrorCode() {
        CommandRunner.setVerbose(false);
        // Verbose output is off only for the property read and is restored on the same line,
        // before the value is parsed or logged.
        String raw = SystemPropertyUtil.getSysProp("net.gprs.ppp-exit").trim(); CommandRunner.restoreVerbose();
        int codeI = 0;
        if (raw.length() > 0)
            if (this.digitsPattern.matcher(raw).matches())
                codeI = Integer.parseInt(raw);
        if (SenterLog.isEnabled())
            SenterLog.info("SystemControl", "检查pppoe错误码:" + codeI + " raw:" + raw);
        return codeI;
    }

    private void startPppoe() {
        CommandRunner.run(startPppoeCmd);
    }

    private void stopPppoe() {
        CommandRunner.run(stopPppoeCmd);
    }

    /**
     * Runs cat on the path and stops at the first line that contains "=". The result is true when
     * the text between the first and second "=" contains a 1, so "en=1" and "en = 10" both give
     * true. A line ending in "=" has no second element after split, so the caught exception is
     * printed and the next line is tried. If no line matches, the result is false.
     */
    static boolean readFlag(String path) {
        List<String> readResult = CommandRunner.run("cat " + path);
        for (int i = 0; i < readResult.size(); i++) {
            try {
                String line = readResult.get(i);
                if (line.contains("=")) {
                    return line.split("=")[1].trim().contains("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // Wraps a value in single quotes so the shell treats it as one literal word
    private static String shellQuote(String value) {
        // Each embedded quote becomes '\'' (close, escaped quote, reopen), so it's becomes
        // 'it'\''s'. A null value is quoted as the word null through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void startDhcp() {
        CommandRunner.run(startDhcpCmd);
    }

    /**
     * Keywords match in any case. For "USER alice Password s3" the result is {alice, s3}. Empty
     * output, a missing first line, or any other word count or order returns null, never the empty
     * pair built at the start.
     */
    @Override
    public String[] getPppoeUserNameAndPassword() {
        String[] userNameAndPassword = new String[]{"", ""};
        String getPppoeInfoCmd = "cat " + aimInfoPath;
        List<String> getPppoeInfoResult = CommandRunner.run(getPppoeInfoCmd);
        // Drops leading lines that repeat the cat command text, so parsing starts at the file's
        // content.
        while (getPppoeInfoResult.size() > 0) {
            if (getPppoeInfoResult.get(0).contains(getPppoeInfoCmd))
                getPppoeInfoResult.remove(0);
            else {
                break;
            }
        }
        if (getPppoeInfoResult.size() == 0 || getPppoeInfoResult.get(0) == null) {
            return null;
        }
        String infoStr = getPppoeInfoResult.get(0);
        if (!infoStr.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Collapsing whitespace lets tabs or repeated spaces separate the words. A leading space
        // still produces an empty first word and a length of 5, which returns null.
        infoStr = infoStr.replaceAll("\\s+", " ");
        String[] pppoeInfoStrArry = infoStr.split(" ");
        if (pppoeInfoStrArry.length != 4) {
            return null;
        }
        if (pppoeInfoStrArry[0].toLowerCase().equals("user".toLowerCase())) {

            userNameAndPassword[0] = pppoeInfoStrArry[1];
        } else {
            return null;
        }
        if (pppoeInfoStrArry[2].toLowerCase().equals("password".toLowerCase())) {
            userNameAndPassword[1] = pppoeInfoStrArry[3];
        } else {
            return null;
        }
        return userNameAndPassword;
    }

    /**
     * True when /proc/net/dev lists an interface whose first field starts with eth0, such as
     * "eth0:". The pipeline relies on busybox grep and awk being present on the device. The result
     * is logged at error level whether or not eth0 is found.
     */
    @Override
    public boolean checkEth0Powered() {
        CommandRunner.setVerbose(false);
        List<String> result = CommandRunner.run("cat /proc/net/dev|busybox grep eth0|busybox awk '{ print $1}'");
        CommandRunner.restoreVerbose();
        boolean havePowered = false;
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).trim().startsWith("eth0")) {
                havePowered = true;
                break;
            }
        }
        if (SenterLog.isEnabled()) {
            SenterLog.error("checkEth0Powered", "检测到网卡 " + (havePowered ? "已" : "未") + " 加电：");
        }
        return havePowered;
    }

    @Override
    public void startPPPoEDial() {
        startPppoe();
    }

    @Override
    public void stopPPPoEDial() {
        stopPppoe();
    }

    @Override
    public void clearState() {
    }

    /**
     * Final, so subclasses cannot change how the exit code is read.
     */
    @Override
    public final int getPPPoEError() {
        return readPppoeErrorCode();
    }

    @Override
    public void release() {
    }

    @Override
    public Set<SystemOper.DeviceFunction> checkCurrentFunctionsCollisionWith(SystemOper.DeviceFunction aimFunctionToRun) {
        // Always returns a new empty read-only set, so on these platforms no running function is
        // reported as conflicting.
        return Collections.unmodifiableSet(new HashSet<>());
    }

    @Override
    public void init(Context context) {
    }

    /**
     * Overwrites the whole file with one line, and quoting keeps shell characters in either value
     * literal. A value containing a space still produces more than four words, and
     * getPppoeUserNameAndPassword then returns null.
     */
    @Override
    public final void setPPPoEParams(String user,String password) {
        String cmdSetPPPoEParams = "echo user "+shellQuote(user) + " password "+shellQuote(password) +" >" +aimInfoPath;
        CommandRunner.run(cmdSetPPPoEParams);
    }
    @Override
    public final void pppoePicState(Context context, boolean state){
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.pppoe");
        intent.putExtra("ShowPppoe", state);
        context.sendBroadcast(intent);
        if(SenterLog.isEnabled())
            SenterLog.error("网络",state?"PPPOE图标 显示":"PPPOE图标 隐藏");
    }
    @Override
    public final void netcardPicState(Context context, boolean state){
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.netcard");
        intent.putExtra("ShowNetcard", state);
        context.sendBroadcast(intent);
        if(SenterLog.isEnabled())
            SenterLog.error("网络",state?"网卡图标 显示":"网卡图标 隐藏");
    }
    @Override
    public boolean isTelephoneMicNeedPowerOn() {
        return false;
    }

    @Override
    public int telephoneBaudRate() {
        return 9600;
    }

    /**
     * 1: dialed, 2: dialing, 3: not dialing, -1: unexpected state
     */
    @Override
    public int checkPPPoEState() {
        // Checks run in this order. An operstate output containing "unknown" wins and gives 1.
        // Otherwise a service property containing "running" gives 2. Otherwise "stopped" or an
        // empty property gives 3. Any other property value gives -1. The command's output list is
        // matched through its toString form, so "unknown" is found anywhere in the joined lines.
        int state;
        CommandRunner.setVerbose(false);
        String pppoe_state = CommandRunner.run(ppp0OperStateCmd).toString();
        String pppd_sta = SystemPropertyUtil.getSysProp("init.svc.pppd_aim_pppoe");
        if (pppoe_state.contains("unknown")) {
            state = 1;
            if (SenterLog.isEnabled()) {
                SenterLog.error("checkPPPoEState", "Pppoe状态值：PPPOE_DIALSUC");
            }
        } else if (pppd_sta.contains("running") && !pppoe_state.contains("unknown")) {
            state = 2;
            if (SenterLog.isEnabled()) {
                SenterLog.error("checkPPPoEState", "Pppoe状态值：PPPOE_DIALING");
            }
        } else if (pppd_sta.contains("stopped") || pppd_sta.isEmpty()) {
            state = 3;
            if (SenterLog.isEnabled()) {
                SenterLog.error("checkPPPoEState", "Pppoe状态值：PPPOE_NODIAL");
            }
        } else {
            // Counts t down from 100, so the debug line is logged on each of 100 passes. The
            // result is -1 either way.
            int t = 100;
            while (true) {
                int i = t;
                t = i - 1;
                if (i <= 0) {
                    break;
                }
                state = -1;
                if (SenterLog.isEnabled()) {
                    SenterLog.debug("SystemControl", "PPPoEState 当前出现不应出现的值  " + -1);
                }
            }
            state = -1;
        }
        // Restores verbose output after all four branches, before the summary log that shows both
        // raw inputs.
        CommandRunner.restoreVerbose();
        if (SenterLog.isEnabled()) {
            SenterLog.error("checkPPPoEState", "Pppoe状态值" + state + " {Pppoe状态文件内容:" + pppoe_state + " 系统属性内容:" + pppd_sta + "}");
        }
        return state;
    }
}
