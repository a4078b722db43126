/*
 * Reads the XPON common status dump from the ONU shell and turns it into an EponAuthStatus.
 * buildCommand yields a fixed tcapi show query. parse scans the reply for the physical and traffic
 * status values and maps that pair to a register/auth state. registerCommand publishes a
 * descriptor that ties the E_GET_AUTHSTATUS id to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * 获取当前的认证状态
 */

class AuthStatusCommand implements OnuCommand {

    @Override
    public <V> V parse(String line) throws ParseException {

        String[] contents;
        EponAuthStatus eponAutherStatus = new EponAuthStatus();
        // Starts as unregistered and unauthenticated. This stays the answer when phyStatus is down
        // or absent, or when it is up but trafficStatus contains neither up nor down, e.g. an
        // empty value.
        eponAutherStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);

        if (TextUtils.isEmpty(line)) {
            throw new ParseException("命令没有返回", 0);
        }

         /*
        * 解析
        * */
        contents = line.split("\r\n");
        // Both default to down, so a reply with no status keys reads as down rather than as a
        // parse error.
        String phyStatus = "down", trafficStatus = "down";

        for (String s : contents) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }

            // Checked before trafficStatus, so a line holding both keys sets only phyStatus. A
            // later matching line overwrites an earlier value.
            if (s.contains("phyStatus")) {
                phyStatus = ParseUtil.splitValueOrEmpty(s, "=");

            } else if (s.contains("trafficStatus")) {
                trafficStatus = ParseUtil.splitValueOrEmpty(s, "=");
            }

        }

        // down is tested before up, so a value containing both counts as down. Example:
        // phyStatus=up with trafficStatus=down gives ONU_REGISTERED_UNAUTHENTICATED, while up with
        // up gives ONU_REGISTERED_AUTHENTICATED.
        if (phyStatus.contains("down")) {
            eponAutherStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        } else if (phyStatus.contains("up")) {

            if (trafficStatus.contains("down")) {
                eponAutherStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
            } else if (trafficStatus.contains("up")) {
                eponAutherStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
            }

        }

        return (V) eponAutherStatus;
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show XPON_Common";
    }


    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {

        if (onuCommandManager == null) {
            return;
        }

        OnuDefaults commandConfiguration = new ResultMessages();
        // The id is the enum ordinal, so reordering the CommandId constants changes the id
        // registered here.
        commandConfiguration.id = CommandId.E_GET_AUTHSTATUS.ordinal();
        commandConfiguration.name = CommandId.E_GET_AUTHSTATUS.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);

    }


}
