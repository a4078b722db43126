/*
 * Reads the Status of InfoVoIP_Entry0 with tcapi get and maps the reply to a VoIPCommon.VoipStatus
 * value by looking for status words in it.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * VoIP注册状态查询
 */
/*package*/
class VoipStatusQuery implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String atOutput) throws ParseException {

        // initializing is the result when the reply is non-empty but matches none of the words
        // below.
        VoIPCommon.VoipStatus status = VoIPCommon.VoipStatus.initializing;

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        // Checks are case-sensitive substring tests taken in this order, and the first hit wins: a
        // reply holding both "Up" and "Error" gives up. "Unregistering" does not contain
        // "Registering" with a capital R, so it reaches its own branch.
        if (atOutput.contains("Up")) {
            status = VoIPCommon.VoipStatus.up;
        } else if (atOutput.contains("Initializing")) {
            status = VoIPCommon.VoipStatus.initializing;
        } else if (atOutput.contains("Registering")) {
            status = VoIPCommon.VoipStatus.registering;
        } else if (atOutput.contains("Unregistering")) {
            status = VoIPCommon.VoipStatus.unregistering;
        } else if (atOutput.contains("Error")) {
            status = VoIPCommon.VoipStatus.error;
        } else if (atOutput.contains("Disabled")) {
            status = VoIPCommon.VoipStatus.disabled;
        }

        return (V) status;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get InfoVoIP_Entry0 Status";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_VOIP_STATUS.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIP_STATUS.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
