/*
 * Queries the TR-069 WAN connection state and reports how far registration with the ACS has
 * progressed. parseChannelStatus scans the output for a ConnectionError line and picks a
 * REGISTER_STATE from its value. It then wraps that state in an AcsRegStatus.RegisterProcess whose
 * getRegisterProcess maps each state to a coarse stage. parse simply delegates to it. buildCommand
 * returns a fixed query, and registerCommand adds an entry under EG_GET_TR069ACS_REGISTER_CONN
 * that points back to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * 获取ACS注册状态，对应REGISTER_CHANNEL_OK、REGISTER_CHANNELING、REGISTER_CHANNEL_FAIL
 */
class GetChannelStatusCommand implements OnuCommand {
    /**
     * Being static, the parser can be called without a command instance. The RegisterProcess it
     * builds is cast to whatever type the caller expects.
     */
    public static <V> V parseChannelStatus(String output) {
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: ");
        // Starting state. Empty output, or output without a recognised ConnectionError value, ends
        // as REGISTER_POK, which maps to the START stage.
        AcsRegStatus.REGISTER_STATE rs = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        if (!TextUtils.isEmpty(output)) {// 如果命令输出为空，则是初始状态
            String[] lines = output.split("\r\n");
            // The loop does not stop at a match, so when several ConnectionError lines appear the
            // last recognised one wins.
            for (String line : lines) {
                line = line.trim();
                SenterLog.warn("acs", "检测到注册状态-->" + line);
                if (!TextUtils.isEmpty(line) && line.contains("ConnectionError")) {
                    String vl = ParseUtil.splitValueOrEmpty(line, "=");
                    // "Not Connected" also contains "Connected", so it has to be excluded here;
                    // otherwise a failed connection would be read as REGISTER_CHANNEL_OK. A value
                    // matching none of the three phrases leaves the earlier state untouched.
                    if (vl.contains("Connected") && !vl.contains("Not Connected")) {
                        rs = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK;
                    } else if (vl.contains("Connecting")) {
                        //设备正在连接ACS
                        rs = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNELING;
                    } else if (vl.contains("Not Connected")) {
                        rs = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                    }
                }
            }
        }
        SenterLog.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: " + rs.toString());
        // The anonymous subclass switches on the inherited registerState, which holds the rs
        // passed to its constructor.
        return (V) new AcsRegStatus.RegisterProcess(rs) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                // The states fall into six groups. The starting state gives START, OLT states give
                // REGISTER_OLT, the three channel states give DOWN_MANAGER_CHANNEL, and ACS
                // outcome states give REGISTER_ACS. Download states give DOWN_BUSINESS, and
                // REGISTER_OK gives SUCCESS. For example, a value of Connecting becomes
                // REGISTER_CHANNELING and then the DOWN_MANAGER_CHANNEL stage.
                switch (registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNELING:
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                    // Any state not listed yields null, so callers of getRegisterProcess must
                    // handle a null stage.
                    default:
                        return null;
                }
            }
        };
    }

    /**
     * This parse never throws on empty output; it returns a START result instead.
     */
    @Override
    public <V> V parse(String output) {
        return parseChannelStatus(output);
    }

    @Override
    public String buildCommand(Object... params) {
        return "prolinecmd tr069waninfo display";//查看ONU注册状态，用来判断是否注册到ACS
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            //获取ONU到ACS的连接状态
            OnuDefaults getAcsRegister = new ResultMessages();
            getAcsRegister.id = CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal();
            getAcsRegister.name = CommandId.EG_GET_TR069ACS_REGISTER_CONN.toString();
            getAcsRegister.ponMask = 196608;
            getAcsRegister.timeout = 17000;
            getAcsRegister.timeout = 17000;
            // config refers back to this instance, tying the registered entry to this command's
            // buildCommand and parse.
            getAcsRegister.config = this;
            manager.addItem(getAcsRegister);
        }
    }
}
