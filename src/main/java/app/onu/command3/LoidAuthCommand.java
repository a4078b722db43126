/*
 * Sets the LOID on the device. buildCommand takes the LOID as the first argument and picks the
 * EPON or GPON form of the prolinecmd command from the PON type held in OnuState. parse hands the
 * reply to TcapiResultParser.parseHashResult, and registerCommand files this object under
 * EG_SET_XPON_LOID_AUTH_INFO_LOID.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class LoidAuthCommand implements app.onu.acs.config.OnuCommand {

    @Override
    public <V> V parse(String sourceString) throws ParseException {
        return TcapiResultParser.parseHashResult(sourceString);
    }

    @Override
    public String buildCommand(Object... objects) {
        String loid=(String)ParseUtil.requireMinArgs(
                1,
                objects
        )[0];
        // An empty or null LOID is rejected before any command is built.
        if(TextUtils.isEmpty(loid)){
            throw new RuntimeException("没有找到设置的loid参数值");
        }
        // The PON type is read from the shared OnuState singleton at build time, so it must
        // already be set; any type other than EPON falls to the gponloid form.
        boolean isEpon = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON;
        if(isEpon)
            return String.format("prolinecmd eponloid set %s",shellQuote(loid));
        else
            return String.format("prolinecmd gponloid set %s",shellQuote(loid));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell sees
     * one word, e.g. ab'c becomes 'ab'\''c'.
     */
    private static String shellQuote(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        // The entry carries this object as config, with the same ponMask and timeout as the other
        // commands here.
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal();
        defaults.name = CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }
}
