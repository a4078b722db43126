/*
 * Reads GPON registration and authentication state from "tcapi show XPON_Common". It combines the
 * phyStatus and trafficStatus values into an XPonAuthCommon.RegisterAuthState held in a
 * GponAuthStatus. registerCommand adds it under G_GET_AUTHSTATUS, with a ponMask that differs from
 * the other commands here.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

//获取认证状态
class GponAuthStatusCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        // An empty or null reply throws instead of returning the default state.
        if (TextUtils.isEmpty(response))
            throw new ParseException("命令没有返回", 0);
        String[] lines = response.split("\r\n");
        // Both values start as "down", so a missing line counts as down.
        String phyStatus = "down";
        String trafficStatus = "down";
        // Keys are matched with contains, so a key may appear anywhere on a line. A later line
        // with the same key overwrites an earlier one.
        for (String line :lines){
            if(!TextUtils.isEmpty(line))
                if(line.contains("phyStatus")){
                    phyStatus = ParseUtil.splitValueOrEmpty(line,"=");
                }else if(line.contains("trafficStatus")){
                    trafficStatus = ParseUtil.splitValueOrEmpty(line,"=");
                }
        }
        // "down" is tested before "up", so a value holding both counts as down. Example:
        // phyStatus=up with trafficStatus=down gives ONU_REGISTERED_UNAUTHENTICATED, and both up
        // gives ONU_REGISTERED_AUTHENTICATED. If phyStatus is up and trafficStatus holds neither
        // word, the unregistered state set at the start is kept.
        if(phyStatus.contains("down")){
            gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        }else if(phyStatus.contains("up")){
            if(trafficStatus.contains("down")){
                gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
            }else if(trafficStatus.contains("up")){
                gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
            }
        }
        return (V) gponAuthStatus;
    }

    @Override
    public String buildCommand(Object... parameters) {
        return "tcapi show XPON_Common";
    }

    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.G_GET_AUTHSTATUS.ordinal();
            item.name = CommandId.G_GET_AUTHSTATUS.toString();
            item.ponMask = 65536;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
