/*
 * Starts a PPPoE dial with a username and password and turns the lower layer's result into a
 * PppoeExitCode. dial picks one of four strategies by product model. dialSwitchLan and dialPolling
 * save the eth0 gateway and the default DNS, delete the eth0 default route, start the dial and
 * poll SystemOper.getDialState, then put the saved gateway and DNS back if the dial fails.
 * dialLowLevel and dialAfterDelay make one blocking startPPPoEDialWith call and map its return
 * code. Every path calls ensureNetworkReady before dialing, except dialAfterDelay when eth0
 * already reports powered; dial and stopPPPoEDial share the class lock.
 */
package app.netcard;

import android.os.SystemClock;

import app.device.system.SystemOper;
import app.device.system.SystemOper.DialState;
import app.device.system.SystemOper.ProductModel;
import app.netcard.NetCardManager.PppoeExitCode;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.IntentSender;
import com.ralvivan.support.util.SenterLog;

import static app.device.system.SystemOper.getInstance;
import static app.netcard.NetCardManager.ensureNetworkReady;
import static app.netcard.NetCardManager.ethController;
import static app.netcard.NetCardManager.getDefaultDns1;
import static app.netcard.NetCardManager.getDefaultDns2;
import static app.netcard.NetCardManager.pppController;
import static app.netcard.NetCardManager.setDns;

class PppoeDialer {

	   private static final String LOG_TAG = "LOGICPPPOE";

	    /**
	     * Synchronized on the class, so a dial never overlaps another dial or stopPPPoEDial. Models
	     * not listed fall through to dialAfterDelay.
	     */
	    static synchronized PppoeExitCode dial(String username, String password) throws NetCardException, InterruptedException {
	        // ST327 alone uses dialPolling, which allows 40 s for the dial; ST306B, ST307 and
	        // ST317 use dialSwitchLan, which allows 20 s.
	        switch (getInstance().getProductModel()) {
	            case ST306B:
	            case ST307:
	            case ST317:
	                return dialSwitchLan(username, password);
	            case ST327:
	                return dialPolling(username, password);
	            case ST327A:
	            case ST327V2:
	            case ST327V3:
	            case ST327V4:
	                return dialLowLevel(username, password);
	            default:
	                return dialAfterDelay(username, password);
	        }
	    }

	    /**
	     * Because it shares the class lock with dial, a stop request waits until a running dial
	     * returns, which on dialPolling can take about 60 s (a 40 s dial wait plus a 20 s
	     * error-code wait).
	     */
	    static synchronized void stopPPPoEDial() {
	        getInstance().stopPPPoEDial();
	    }

	    /**
	     * Used for ST327A and V2 to V4. startPPPoEDialWith returns a final code, so there is no state
	     * polling here.
	     */
	    private static PppoeExitCode dialLowLevel(String username, String password) throws NetCardException {
	        try {
	            ensureNetworkReady();
	        } catch (NetCardException e) {
	            e.printStackTrace();
	            throw e;
	        }
	        // exitIndex stays 0 unless a branch below sets it, and 0 ends as EXIT_CONNECT_FAILED
	        // after the range check.
	        int exitIndex = 0;
	        PppoeExitCode pppCodes;
	        SenterLog.info(LOG_TAG, "启动底层PPPoE拨号");
	        int reCode = getInstance().startPPPoEDialWith(username, password);
	        // Codes -225, -226 and -227 are only logged, so they end as EXIT_CONNECT_FAILED; -239
	        // carries EXIT_CONNECT_TIME's ordinal through the range check.
	        if (reCode < 0) {// 表示内部错误
	            SenterLog.error(LOG_TAG, "内部错误" + "-->" + Integer.toHexString(reCode));
	            switch (reCode) {
	                case -225:
	                    SenterLog.error(LOG_TAG, "网卡没开");
	                    break;
	                case -226:
	                    SenterLog.error(LOG_TAG, "写入PPPoE账号失败");
	                    break;
	                case -227:
	                    SenterLog.error(LOG_TAG, "开始PPPoE账号失败");
	                    break;
	                case -239:
	                    exitIndex = PppoeExitCode.EXIT_CONNECT_TIME.ordinal();
	                    break;
	                default:
	                    break;
	            }
	        } else if (reCode >= 0
	                && reCode < 600) {
	            SenterLog.info(LOG_TAG, "自定义协议" + "-->" + reCode);
	            if (reCode == 0) {
	                return PppoeExitCode.EXIT_OK;
	            } else if (reCode == 4) {// 拨号失败
	                return PppoeExitCode.EXIT_CONNECT_FAILED;
	            }
	        } else {
	            // Codes of 600 or more are used directly as an ordinal. For example, 678 gives
	            // EXIT_CONNECT_FAILED unless the enum has more than 678 constants.
	            exitIndex = reCode;
	        }

	        // 范围与下标均按 exitIndex
	        if (exitIndex > 0 && exitIndex < PppoeExitCode.values().length) {
	            pppCodes = PppoeExitCode.values()[exitIndex];
	        } else {
	            pppCodes = PppoeExitCode.EXIT_CONNECT_FAILED;
	        }
	        return pppCodes;
	    }

	    private static PppoeExitCode dialAfterDelay(String username, String password) throws NetCardException,
	            InterruptedException {
	        SystemOper systemOper = getInstance();
	        // When SystemOper reports eth0 powered, both the network preparation and the 3 s wait are
	        // skipped and startPPPoEDialWith is called at once.
	        if (!systemOper.checkEth0Powered()) {
	            try {
	                ensureNetworkReady();
	            } catch (NetCardException e) {
	                e.printStackTrace();
	                throw e;
	            }
	            Thread.sleep(3 * 1000);
	        }
	        SenterLog.info(LOG_TAG, "启动底层PPPoE拨号");

	        // The return path depends on the sign of reCode: negative codes are internal errors,
	        // and non-negative codes go through the mapping below.
	        int reCode = systemOper.startPPPoEDialWith(username, password);
	        SenterLog.debug(LOG_TAG, "pppoe result-->"+reCode);
	        PppoeExitCode pppCodes;
	        if (reCode < 0) {// 表示内部错误
	            SenterLog.error(LOG_TAG, "内部错误-->" + Integer.toHexString(reCode));
	            // -225 gives EXIT_OPEN_FAILED, and -226, -227 and -239 give EXIT_LOCK_FAILED. Any
	            // other negative code is logged and falls out of the switch to the
	            // EXIT_FATAL_ERROR at the end.
	            switch (reCode) {
	                case -225: {
	                    SenterLog.error(LOG_TAG, "网卡没开");
	                    return PppoeExitCode.EXIT_OPEN_FAILED;
	                }
	                case -226: {
	                    SenterLog.error(LOG_TAG, "写入PPPoE账号失败");
	                    return PppoeExitCode.EXIT_LOCK_FAILED;
	                }
	                case -227: {
	                    SenterLog.error(LOG_TAG, "开始PPPoE账号失败");
	                    return PppoeExitCode.EXIT_LOCK_FAILED;
	                }
	                case -239: {
	                    SenterLog.error(LOG_TAG, "内部连接超时");
	                    return PppoeExitCode.EXIT_LOCK_FAILED;
	                }
	                default: {
	                    SenterLog.error(LOG_TAG, "未知内部错误-->" + reCode);
	                }
	            }
	        } else {// 错误码正常
	            // A non-negative code below the enum size is used as an ordinal, except 3, which
	            // maps to EXIT_PEER_AUTH_FAILED further down. Larger codes go through a fixed
	            // table where 646, 647, 648, 649, 678, 691 and 709 each get a named code, with 648
	            // and 691 both giving EXIT_AUTH_TOPEER_FAILED; any other code gives
	            // EXIT_FATAL_ERROR.
	            if (reCode != 3
	            		&& reCode < PppoeExitCode.values().length) {
	                pppCodes = PppoeExitCode.values()[reCode];
	            } else if (reCode == 646) {
					pppCodes = PppoeExitCode.EXIT_TRAFFIC_LIMIT;

				} else
					// 工卡认证失败
					if (reCode == 647) {
						pppCodes = PppoeExitCode.EXIT_CNID_AUTH_FAILED;
					} else if
					//// 用户名和密码发送权限错误，无法登入
					(reCode == 648) {
						pppCodes = PppoeExitCode.EXIT_AUTH_TOPEER_FAILED;

					} else if
					// 登入密码错误 ，无权访问Internet
					(reCode == 649) {
						pppCodes = PppoeExitCode.EXIT_PEER_AUTH_FAILED;

					}
			  else if (reCode == 678) {
                pppCodes = PppoeExitCode.EXIT_NEGOTIATION_FAILED;
            } else if (reCode == 691) {
                pppCodes = PppoeExitCode.EXIT_AUTH_TOPEER_FAILED;
            } else if (reCode == 709) {
                pppCodes = PppoeExitCode.EXIT_PEER_DEAD;
            } else if (reCode == 3) {
                pppCodes = PppoeExitCode.EXIT_PEER_AUTH_FAILED;
            } else {
                pppCodes = PppoeExitCode.EXIT_FATAL_ERROR;
            }
	            return pppCodes;
	        }
	        return PppoeExitCode.EXIT_FATAL_ERROR;
	    }

	    private static PppoeExitCode dialSwitchLan(String username, String password)
	            throws NetCardException, InterruptedException {
	        // Records whether SystemOper reports eth0 as powered; this is read before
	        // ensureNetworkReady runs.
	        boolean isBusy = getInstance().checkEth0Powered();
	        String packageName = "com.ralvivan.lanoper";
	        ProductModel model = null;
	        if (SystemOper.getInstance() != null) {
	            model = SystemOper.getInstance().getProductModel();
	        }

	        // On ST306B, an intent to a fixed package carries closelan "no" when eth0 is powered
	        // and "yes" otherwise; every other model waits 1000 ms instead.
	        if (model != null && model == ProductModel.ST306B) {
	            IntentSender.send(isBusy ?
	                    new IntentSender.Builder().setPackage(packageName).putExtra("closelan", "no") :
	                    new IntentSender.Builder().setPackage(packageName).putExtra("closelan", "yes")
	            );
	        } else {
	            SystemClock.sleep(1000);
	        }
	        try {
	            ensureNetworkReady();
	        } catch (NetCardException e) {
	            e.printStackTrace();
	            throw e;
	        }
	        PppoeExitCode pppCodes;

	        // The eth0 gateway and the default DNS pair are captured before the route is deleted
	        // so that a failed dial can restore them. The ip and netmask are also captured but are
	        // never written back.
	        StNetCfgInfo info = new StNetCfgInfo();
	        info.setIP(ethController.getIp());
	        info.setNetmask(ethController.getNetmask());
	        info.setDNS1(getDefaultDns1());
	        info.setDNS2(getDefaultDns2());
	        info.setGateway(ethController.getGateway());

	        // The steps run in this order: delete the eth0 default route, store the credentials,
	        // then start the dial.
	        getInstance().deleteEth0DefaultRoute();
	        SenterLog.info(LOG_TAG, "关闭当前网关");

	        getInstance().setPPPoEParams(username, password);
	        SenterLog.info(LOG_TAG, "设置用户名密码");

	        SystemOper systemOper = SystemOper.getInstance();

	        systemOper.startPPPoEDial();
	        SenterLog.info(LOG_TAG, "启动底层PPPoE拨号");
	        int errorCode = 0;
	        // hasCollectError becomes true only when DialSuc is seen, so below it means the dial
	        // succeeded.
	        boolean hasCollectError = false;
	        long startMillis = SystemClock.elapsedRealtime();
	        // Polls every 300 ms for up to 20 000 ms. An interrupt during the sleep is printed and
	        // rethrown, and the saved gateway and DNS are then not restored.
	        while (SystemClock.elapsedRealtime() - startMillis < 20000L) {
	            DialState dialState = systemOper.getDialState();
	            SenterLog.info(LOG_TAG, "PPPoE checked" + dialState.name());
	            if (dialState == DialState.DialSuc) {
	                hasCollectError = true;
	                break;
	            } else {
	                try {
	                    Thread.sleep(300);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                    throw e;
	                }
	            }
	        }
	        if (hasCollectError) {
	            SenterLog.info(LOG_TAG, "PPPoE OK");
	            // On success, the DNS pair reported by the PPP controller replaces the current
	            // DNS.
	            String dns1 = pppController.getDns1();
	            String dns2 = pppController.getDns2();
	            SenterLog.info(LOG_TAG, "DNS1 -" + dns1);
	            SenterLog.info(LOG_TAG, "DNS2 -" + dns2);
	            setDns(dns1, dns2);
	            SenterLog.info(LOG_TAG, "PPPoE OKed");
	            pppCodes = PppoeExitCode.EXIT_OK;
	        } else {
	            SenterLog.info(LOG_TAG, "pppoe---------failed");
	            errorCode = 0;
	            // After a failed dial, getPPPoEError is polled every 300 ms for up to another 20
	            // 000 ms until it returns a non-zero value.
	            startMillis = SystemClock.elapsedRealtime();
	            while (SystemClock.elapsedRealtime() - startMillis < 20000L) {
	                SenterLog.info(LOG_TAG, "pppoe failed,checking for error code:" + errorCode);
	                errorCode = getInstance().getPPPoEError();
	                if (errorCode == 0) {
	                    try {
	                        Thread.sleep(300);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        throw e;
	                    }
	                } else {
	                    SenterLog.info(LOG_TAG, "pppoe failed,checked error code " + errorCode);
	                    break;
	                }
	            }

	            SenterLog.info(LOG_TAG, "pppoe---------设置错误原因");

	            // The saved gateway and default DNS are put back before the result is chosen.
	            ethController.setEthGateway(info.getGateway());
	            setDns(info.getDNS1(), info.getDNS2());
	            // If no error code arrived within the wait, the result is EXIT_CONNECT_TIME. A
	            // code from 1 to one less than the enum size is used as an ordinal (for example, 2
	            // gives values()[2]), and anything else gives EXIT_FATAL_ERROR.
	            if (errorCode == 0) {
	                (new Exception()).printStackTrace();
	                pppCodes = PppoeExitCode.EXIT_CONNECT_TIME;
	            } else {
	                pppCodes = errorCode > 0 && errorCode < PppoeExitCode.values().length
	                        ? PppoeExitCode.values()[errorCode] : PppoeExitCode.EXIT_FATAL_ERROR;
	            }
	        }
	        return pppCodes;
	    }

	    private static PppoeExitCode dialPolling(String username, String password)
	            throws NetCardException, InterruptedException {
	        // Follows dialSwitchLan without the LAN-switch step, but allows 40 000 ms for the
	        // dial, can stop waiting early, and sets the PPP gateway on success.
	        try {
	            ensureNetworkReady();
	        } catch (NetCardException e) {
	            e.printStackTrace();
	            throw e;
	        }
	        PppoeExitCode pppCodes;

	        StNetCfgInfo info = new StNetCfgInfo();
	        info.setIP(ethController.getIp());
	        info.setNetmask(ethController.getNetmask());
	        info.setDNS1(getDefaultDns1());
	        info.setDNS2(getDefaultDns2());
	        info.setGateway(ethController.getGateway());
	        getInstance().deleteEth0DefaultRoute();
	        SenterLog.info(LOG_TAG, "关闭当前网关");
	        getInstance().setPPPoEParams(username, password);
	        SenterLog.info(LOG_TAG, "设置用户名密码");

	        DialState dialState;
	        SystemOper systemOper = getInstance();

	        systemOper.startPPPoEDial();
	        SenterLog.info(LOG_TAG, "启动底层PPPoE拨号");
	        int errorCode = 0;
	        DialState preState = null;
	        boolean hasCollectError = false;
	        long startMillis = SystemClock.elapsedRealtime();
	        // preState is updated only after a sleep, so the first poll can never take the early
	        // exit.
	        while (SystemClock.elapsedRealtime() - startMillis < 40000L) {
	            dialState = systemOper.getDialState();
	            SenterLog.info(LOG_TAG, "PPPoE checked" + dialState.name());
	            if (dialState == DialState.DialSuc) {
	                hasCollectError = true;
	                break;
	            } else if (dialState == DialState.NoDial && preState != null && (preState == DialState.Dialing || SystemClock.elapsedRealtime() - startMillis > 5000L)) {
	                break;
	            } else {
	                try {
	                    Thread.sleep(300);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                    throw e;
	                }
	                preState = dialState;
	            }
	        }
	        if (hasCollectError) {
	            SenterLog.info(LOG_TAG, "PPPoE OK");
	            String dns1 = pppController.getDns1();
	            String dns2 = pppController.getDns2();
	            SenterLog.info(LOG_TAG, "DNS1 -" + dns1);
	            SenterLog.info(LOG_TAG, "DNS2 -" + dns2);
	            // The PPP remote IP becomes the PPP gateway before the PPP DNS is applied.
	            pppController.setPppGateway(pppController.getRemoteIp());
	            setDns(dns1, dns2);
	            SenterLog.info(LOG_TAG, "PPPoE OKed");
	            pppCodes = PppoeExitCode.EXIT_OK;
	        } else {
	            SenterLog.info(LOG_TAG, "pppoe---------failed");

	            errorCode = 0;
	            startMillis = SystemClock.elapsedRealtime();
	            // The error-code wait and the restore of the gateway and DNS below work as in
	            // dialSwitchLan.
	            while (SystemClock.elapsedRealtime() - startMillis < 20000) {
	                SenterLog.info(LOG_TAG, "pppoe failed,checking for error code:" + errorCode);
	                errorCode = getInstance().getPPPoEError();
	                if (errorCode == 0) {
	                    try {
	                        Thread.sleep(300);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        throw e;
	                    }
	                } else {
	                    SenterLog.info(LOG_TAG, "pppoe failed,checked error code " + errorCode);
	                    break;
	                }
	            }

	            SenterLog.info(LOG_TAG, "pppoe---------设置错误原因");

	            ethController.setEthGateway(info.getGateway());
	            setDns(info.getDNS1(), info.getDNS2());
	            // The mapping is the same as in dialSwitchLan: 0 gives EXIT_CONNECT_TIME, an
	            // in-range code is used as an ordinal, and anything else gives EXIT_FATAL_ERROR.
	            if (errorCode == 0) {
	                (new Exception()).printStackTrace();
	                pppCodes = PppoeExitCode.EXIT_CONNECT_TIME;
	            } else {
	                pppCodes = errorCode > 0 && errorCode < PppoeExitCode.values().length
	                        ? PppoeExitCode.values()[errorCode] : PppoeExitCode.EXIT_FATAL_ERROR;
	            }
	        }
	        return pppCodes;
	    }


}
