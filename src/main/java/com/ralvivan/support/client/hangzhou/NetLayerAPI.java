/*
 * Pings a host on the local network by first giving this device a static IP next to the target,
 * then running the system ping command and streaming its output to the caller. PING stores the
 * target and listener in static fields, sets DUMMY_STAGE to 1 and asks StNetMnger to set the
 * static IP, with NotifyChecker as the callback. When event 164 reports success in stage 1,
 * NotifyChecker waits, runs ping through EXEC on a new thread, moves to stage 2 and reports 165
 * with arg1 0. When event 164 reports failure, it reports 165 with arg1 -1 and a text naming the
 * stage. EXEC reports each output line as 165/85/1 and the end as 165/85/0. Because all state is
 * static, overlapping PING calls overwrite each other.
 */
package com.ralvivan.support.client.hangzhou;

import android.os.Handler;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * <p>
 * 网络层API，提供PING及网卡状态相关功能
 * </p>
 */
public class NetLayerAPI {

    /**
     * Set only by the Handler overloads of PING and never cleared, so later listener-based pings
     * also post to this Handler.
     */
    private static Handler HANDLER;
    private static IHandlerLikeNotify NOTIFY;
    private static String TARGET_IP;
    private static IHandlerLikeNotify NOTIFY_CHECKER = new NotifyChecker();
    /**
     * Stage after the ping command has finished. It is also the stage in which a further 164 event
     * is passed straight to the caller.
     */
    private static final int STAGE_PING_RESTORE_IP = 2;
    /**
     * Used as the ping -s payload size, while PING_COUNT is used as -c. Both are changed only by
     * SET_PING_PARAMS.
     */
    private static int PING_PACKAGE_SIZE = 1400;
    private static int PING_COUNT = 4;

    /**
     * <p>
     * 一个虚拟的阶段计数，专门用作PING上 {@code TARGET_IP}前，配置静态IP,配置成功后，开始PING上
     * {@code TARGET_IP}的过程。<br>
     * 配置静态IP前设定计数值为 {@link #STAGE_PING_SETTINGS_TARGET_IP}，当执行PING 完成后，将设置其计数为 {@link #STAGE_PING_RESTORE_IP}<br>
     * </p>
     * <p>
     * 在NotifyChecker进行处理时，进行对其进行阶段性的处理，要操作的动作如下： <br>
     * 1.当配置 {@code TARGET_IP}时设置计数为1<br>
     * 2.接收到配置成功后的通知时，进行开始PING上 {@code TARGET_IP}的操作<br>
     * 3.完成PING操作后，设置其计数为 {@link #STAGE_PING_RESTORE_IP}<br>
     * 4.在 {@link #STAGE_PING_RESTORE_IP} 阶段，将操作结果返回给用户<br>
     * </p>
     */
    private static int DUMMY_STAGE = 0;
    /**
     * Stage set by PING while the static IP is being applied; success in this stage triggers the
     * ping.
     */
    private static final int STAGE_PING_SETTINGS_TARGET_IP = 1;

    /**
     * 数据中转，不对外公开
     */
    private static class NotifyChecker implements IHandlerLikeNotify {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            switch (what) {
                case 164:
                    switch (arg1) {
                        // arg1 -1 means the IP setting failed. temp stays null when the stage is 0
                        // or any other unlisted value.
                        case -1:
                            String temp = null;
                            switch (DUMMY_STAGE) {
                                case STAGE_PING_SETTINGS_TARGET_IP:
                                    temp = "when setting to target";
                                    break;
                                case STAGE_PING_RESTORE_IP:
                                    temp = "when restoring IP";
                                    break;
                            }

                            // The identity check stops the Handler path, where NOTIFY is the
                            // checker itself, from recursing.
                            if (null != NOTIFY && NOTIFY != NOTIFY_CHECKER)
                                NOTIFY.onNotify(
                                        165,
                                        arg1, arg2, temp);
                            if (null != HANDLER)
                                HANDLER.sendMessage(HANDLER.obtainMessage(
                                        165,
                                        arg1, arg2, temp));
                            break;
                        // Values of arg1 for event 164 other than -1 and 0 are dropped without any
                        // report.
                        case 0:
                            switch (DUMMY_STAGE) {
                                case STAGE_PING_SETTINGS_TARGET_IP:
                                    // Runs on its own thread because it sleeps and because EXEC
                                    // blocks until the ping process ends.
                                    new Thread() {
                                        @Override
                                        public void run() {

                                            try {
                                                // Waits 1 s, plus 9 s more (10 s total) on the ST317
                                                // model. Any exception, interruption included, is
                                                // swallowed and the ping still runs.
                                                Thread.sleep(1000);

                                                switch (SystemOper.getInstance().getProductModel()) {
                                                    case ST317:
                                                        Thread.sleep(9000);
                                                        break;
                                                }

                                            } catch (Exception e) {
                                            }

                                            EXEC("ping -c " + PING_COUNT + " -s " + PING_PACKAGE_SIZE + " " + TARGET_IP);

                                            // Moving to stage 2 makes a later 164 success event be
                                            // reported straight through instead of starting
                                            // another ping.
                                            DUMMY_STAGE = STAGE_PING_RESTORE_IP;

                                            if (null != NOTIFY
                                                    && NOTIFY != NOTIFY_CHECKER)
                                                NOTIFY.onNotify(
                                                        165,
                                                        0, 0, null);
                                            if (null != HANDLER)
                                                HANDLER.sendMessage(HANDLER
                                                        .obtainMessage(
                                                                165,
                                                                0, 0, null));
                                        }
                                    }.start();
                                    break;
                                // In stage 2, success of event 164 is only reported as 165 with
                                // arg1 0; no further command runs.
                                case STAGE_PING_RESTORE_IP:
                                    if (null != NOTIFY
                                            && NOTIFY != NOTIFY_CHECKER)
                                        NOTIFY.onNotify(
                                                165,
                                                0, 0, null);
                                    if (null != HANDLER)
                                        HANDLER.sendMessage(HANDLER
                                                .obtainMessage(
                                                        165,
                                                        0, 0, null));
                                    break;
                            }
                            break;
                    }
                    break;
                // Passes 165 events on unchanged, including the output lines EXEC routes through
                // this checker. Because it is the last case, no break is needed.
                case 165:
                    if (null != NOTIFY && NOTIFY != NOTIFY_CHECKER)
                        NOTIFY.onNotify(what, arg1, arg2, obj);
                    if (null != HANDLER)
                        HANDLER.sendMessage(HANDLER.obtainMessage(what, arg1,
                                arg2, obj));
            }
        }
    }

    /**
     * @see {@link NetLayerAPI#PING(String, IHandlerLikeNotify)}
     */
    public static boolean PING(String dummyIp, Handler notify) {
        // Uses the default mask 255.0.0.0.
        return PING(dummyIp, "255.0.0.0", notify);
    }

    /**
     * @see {@link NetLayerAPI#PING(String, String, IHandlerLikeNotify)}
     */
    public static boolean PING(String dummyIp, String mask, Handler notify) {
        // A null Handler is rejected before HANDLER is overwritten.
        if (null == notify)
            return false;

        HANDLER = notify;
        return PING(dummyIp, mask, NOTIFY_CHECKER);
    }

    /**
     * @see {@link NetLayerAPI#PING(String, String, IHandlerLikeNotify)}
     */
    public static boolean PING(String dummyIp, IHandlerLikeNotify notify) {
        return PING(dummyIp, "255.0.0.0", notify);
    }

    /**
     * PING本地网络的其他IP（不能PING自己IP，不能PING本地广播地址）。
     * <p>
     * 由于本函数实现时要更改静态IP等信息，本机IP将被设置为与目标IP相邻的地址
     * </p>
     *
     * @param dummyIp 要PING的目标IP，同时作为网关
     * @param mask    子网掩码
     * @param notify  PING结果的通知
     */
    public static boolean PING(String dummyIp, String mask, IHandlerLikeNotify notify) {
        // Requires both strings to be non-blank and to contain a dot after the first character,
        // and the target to hold only digits and dots.
        if (isEmpty(dummyIp) || isEmpty(mask) || 0 >= dummyIp.lastIndexOf(".")
                || 0 >= mask.lastIndexOf(".")
                || !dummyIp.matches("[0-9.]+"))
            return false;

        // 生成期望的IP地址，期望的IP地址不相等，不试图PING本地广播地址
        int hostPart = Integer.parseInt(dummyIp.substring(dummyIp
                .lastIndexOf(".") + 1));
        if (hostPart > 200)
            hostPart--;
        else
            hostPart++;
        // The new address keeps the target's first three parts and replaces only the last part
        // with hostPart.
        StNetCfgInfo netCfgInfo = new StNetCfgInfo(dummyIp.substring(0,
                dummyIp.lastIndexOf(".") + 1)
                + hostPart, mask, dummyIp, "", "");

        // State is stored before setStaticIP, so a callback that arrives immediately already sees
        // stage 1 and the target.
        NOTIFY = notify;
        TARGET_IP = dummyIp;
        DUMMY_STAGE = STAGE_PING_SETTINGS_TARGET_IP;
        StNetMnger.setStaticIP(netCfgInfo, NOTIFY_CHECKER);

        return true;
    }

    /**
     * 将网卡禁用
     */
    public static void DISABLE_ETH0() {
        if (StNetMnger.getNCardState())
            StNetMnger.disableNcard();
    }

    /**
     * 查看网卡使能状态
     *
     * @return 若返回{@code true}则表示对应设备已经使能
     */
    public static boolean IS_ETH0_ENABLED() {
        return StNetMnger.getNCardState();
    }

    /**
     * 设定PING IP命令
     *
     * @param count       PING次数
     * @param packageSize PING包大小
     */
    public static void SET_PING_PARAMS(int count, int packageSize) {
        // Neither value is range-checked; both are inserted into the next command as given.
        PING_COUNT = count;
        PING_PACKAGE_SIZE = packageSize;
    }

    private static String EXEC(final String cmd) {
        // Uses cmd.exe when os.name contains "ows" and sh otherwise, so the command string is
        // parsed by a shell.
        final String[] cmds = System.getProperty("os.name").contains("ows") ? new String[]{
                "cmd.exe", "/c", cmd} : new String[]{"sh", "-c", cmd};

        StringBuilder result = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(cmds);

            // Both readers use a 5555-character buffer.
            BufferedReader stdout = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 5555);
            BufferedReader stderr = new BufferedReader(new InputStreamReader(
                    process.getErrorStream()), 5555);
            String line = null;

            // Reads stdout until it ends, then reads stderr, because the left side of the
            // condition returns null once stdout is exhausted.
            while ((line = stdout.readLine()) != null
                    || (line = stderr.readLine()) != null) {
                // Blank lines are skipped and never reported.
                if (isEmpty(line))
                    continue;

                result.append(line + "\n");
                // Each line goes to the checker as 165 with arg1 85 and arg2 1, carrying the text
                // as obj, and is then forwarded to the listener and the Handler.
                NOTIFY_CHECKER.onNotify(165,
                        85,
                        1, line);
            }

            // arg2 0 with a null obj marks the end of the output. It is not sent if an exception
            // occurs first.
            NOTIFY_CHECKER.onNotify(165,
                    85,
                    0, null);
        } catch (Exception e) {
            // On failure, the trace is printed and whatever output was collected so far is
            // returned.
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Treats null and whitespace-only strings as empty.
     */
    private static boolean isEmpty(String str) {
        return (null == str || str.trim().length() == 0);
    }
}
