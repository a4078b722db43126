/*
 * Reads the ONU's EPON registration state. buildCommand supplies the fixed "epon status" text, and
 * parse turns the CRLF-separated reply into an EponAuthStatus. registerCommand files a
 * CommandRequest under E_GET_EPON_REG that carries this instance as its config. Unlike its sibling
 * commands here, it leaves the request timeout unset and uses ponMask 0x20000 instead of 0x30000.
 */
package app.onu.command;

import android.text.TextUtils;

import app.device.pon.onu.core.command.BaseCommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class GetEponRegStatusCommand implements OnuCommand {
    @Override
    public <V> V parse(String rawString) throws ParseException {
        if (TextUtils.isEmpty(rawString)) {
            // A null or empty reply is a parse failure rather than an unregistered status, and the
            // error offset is always 0.
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        }

        String[] infos = rawString.split("\r\n");
        EponAuthStatus eponAuthStatus = new EponAuthStatus();
        // This is the default when no line matches, so a reply with none of the status keywords
        // reads as unregistered.
        eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);


        // Lines are checked in order and each match overwrites the state, so the last matching
        // line wins: "Up" then "NoLink" gives unregistered, while "NoLink" then "Up" gives
        // registered.
        for (String line : infos) {
            if (!TextUtils.isEmpty(line)) {
                if (line.contains("Up")) {
                    eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                } else if (line.contains("NoLink") || line.contains("Error") || line.contains("Disabled")) {
                    eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
                }
            }
        }


        // This cast is unchecked, so the caller's V must be EponAuthStatus or the assignment at
        // the call site throws ClassCastException.
        return (V) eponAuthStatus;
    }

    @Override
    public String buildCommand(Object... args) {
        return "epon status";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleCommonManager) {
        if (moduleCommonManager == null) return;

        // The id is the enum ordinal, so reordering the CommandId constants changes the id this
        // command is registered under.
        int key = CommandId.E_GET_EPON_REG.ordinal();
        BaseCommandRequest request = new CommandRequest();
        request.name = CommandId.E_GET_EPON_REG.toString();
        request.id = key;
        request.ponMask = 0x20000;
        request.config = this;
        moduleCommonManager.addItem(request);
    }
}
