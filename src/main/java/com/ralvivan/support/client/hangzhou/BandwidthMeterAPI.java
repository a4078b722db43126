/*
 * Brings the network link up and then starts a bandwidth measurement, all through static methods.
 * START checks the options, stores them with the listener in static fields, and then starts either
 * a PPPoE dial (bridge mode) or DHCP, with NotifyChecker as the callback. When NotifyChecker sees
 * event 162 or 163 with arg1 0, it waits 1.5 s on a new thread and starts StBandwidthMeter with
 * the stored URL, unless STOP has set the force-quit flag. Every event it receives is also
 * forwarded to the caller's Handler and listener. All state is static, so a second START
 * overwrites the options and listener of the first.
 */
package com.ralvivan.support.client.hangzhou;

import android.os.Handler;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StBandwidthMeter;
import com.ralvivan.support.openapi.StNetMnger;

public class BandwidthMeterAPI {

    /**
     * Set only by the Handler overload of START and never cleared, so a later run started with a
     * listener still posts to an earlier Handler.
     */
    private static Handler HANDLER;
    private static IHandlerLikeNotify NOTIFY;
    /**
     * Serves as the callback for both the network calls and the meter. onNotify compares NOTIFY to
     * it by identity, because the Handler overload stores this very object as NOTIFY.
     */
    private static NotifyChecker NOTIFY_CHECKER = new NotifyChecker();
    private static BMOptions OPTION;

    /**
     * 强制停止
     */
    private static boolean IS_FORCE_QUIT;

    private static class NotifyChecker implements IHandlerLikeNotify {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {

            // 网络连接成功后，延时开始测速
            if (162 == what
                    || 163 == what) {
                // arg1 0 is the only value that leads to a measurement; events with other values
                // are still forwarded below.
                if (0 == arg1) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // An interruption is swallowed, and the finally block still starts
                                // the meter unless a stop was requested.
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                            } finally {
                                /**
                                 * 如果未强制停止
                                 */
                                if (!IS_FORCE_QUIT)
                                    StBandwidthMeter.START(NOTIFY_CHECKER, OPTION.getUrl());
                            }
                        }

                    }.start();
                }
            }

            if (null != HANDLER)
                HANDLER.sendMessage(HANDLER.obtainMessage(what, arg1, arg2, obj));
            // Without the identity check, the Handler path would have this checker call itself
            // endlessly.
            if (null != NOTIFY
                    && NOTIFY_CHECKER != NOTIFY)
                NOTIFY.onNotify(what, arg1, arg2, obj);

        }
    }

    /**
     * @see {@link BandwidthMeterAPI#STOP()}
     */
    public static boolean START(BMOptions options, Handler handler) {
        // Returns before any static field changes, so an earlier session's Handler stays in place.
        if (null == options || null == handler)
            return false;
        HANDLER = handler;
        return START(options, NOTIFY_CHECKER);
    }

    /**
     * @see {@link BandwidthMeterAPI#START(BMOptions , Handler)}
     */
    public static boolean START(BMOptions options, IHandlerLikeNotify notify) {
        if (null == options)
            return false;
        // Bridge mode needs a non-empty user name and password for the PPPoE dial.
        if (options.isBridge()
                && (options.getUser().length() < 1 || options.getPwd().length() < 1))
            return false;
        // 超时时间单位为秒，最小6秒，最大20秒
        if (options.getTimeout() < 6
                || options.getTimeout() > 20)
            return false;
        // Every rejection happens before any state is stored, so a false return leaves the
        // previous session's fields untouched.
        if (null == notify)
            return false;

        OPTION = options;
        NOTIFY = notify;
        IS_FORCE_QUIT = false;

        // The timeout is handed to the meter before the network starts, so it is already set when
        // the delayed start runs.
        StBandwidthMeter.SET_TIMEOUT(options.getTimeout());

        if (OPTION.isBridge()) {
            // When the PPPoE state is already 1 (the state IS_PPPOE_CONN treats as connected), it
            // skips dialing and feeds a 162 success event to the checker, so the meter starts
            // through the same delayed path.
            if (1 != StNetMnger.getPPPoEState())
                StNetMnger.startPPPoEDial(OPTION.getUser(),
                        OPTION.getPwd(), NOTIFY_CHECKER);
            else
                NOTIFY_CHECKER.onNotify(
                        162, 0, 0, null);
        } else
            StNetMnger.startDHCP(NOTIFY_CHECKER);

        return true;
    }

    /**
     * <p>
     * 此方法可以被反复调用，强制停止BandwidthMeter测量以外，不会主动操作网络连接
     * </P>
     *
     * @see {@link #START(BMOptions, Handler)}
     */
    public static void STOP() {
        IS_FORCE_QUIT = true;
        // Setting the flag first stops a pending delayed start from launching the meter. The fresh
        // NotifyChecker forwards events the same way, because the checker only reads static
        // fields.
        StBandwidthMeter.STOP(new NotifyChecker());
    }

    /**
     * 断开PPPOE连接
     *
     * @see {@link #START(BMOptions, Handler)}
     */
    public static void DISCONN_PPPOE() {
        // Does nothing unless the PPPoE state reads 1.
        if (1 == StNetMnger.getPPPoEState())
            StNetMnger.stopPPPoEDial();
    }

    /**
     * 查看PPPOE连接状态
     */
    public static boolean IS_PPPOE_CONN() {
        return (1 == StNetMnger.getPPPoEState());
    }

    /**
     * 禁用网卡
     */
    public static void DISABLE_ETH0() {
        // Disables the network card only when it currently reports as enabled.
        if (StNetMnger.getNCardState())
            StNetMnger.disableNcard();
    }

    /**
     * 查看网卡状态
     */
    public static boolean IS_ETH0_ENABLED() {
        return StNetMnger.getNCardState();
    }
}
