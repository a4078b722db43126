/*
 * Reads the status of the first VoIP entry with tcapi get InfoVoIP_Entry0 Status and maps keywords
 * in the output to a VoIPCommon.VoipStatus value. Empty output throws ParseException, and the
 * object is registered with the module manager as EG_GET_VOIP_STATUS.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

 class VoipStatusQuery implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        // initializing is returned when non-empty output matches none of the keywords.
        VoIPCommon.VoipStatus voipStatus = VoIPCommon.VoipStatus.initializing;
        if (TextUtils.isEmpty(cmdOutput)) {
            throw new ParseException("命令没有返回", 0);
        } else if (cmdOutput.contains("Up")) {
            voipStatus = VoIPCommon.VoipStatus.up;
        } else if (cmdOutput.contains("Initializing")) {
            voipStatus = VoIPCommon.VoipStatus.initializing;
        } else if (cmdOutput.contains("Registering")) {
            voipStatus = VoIPCommon.VoipStatus.registering;
        } else if (cmdOutput.contains("Unregistering")) {
            voipStatus = VoIPCommon.VoipStatus.unregistering;
        } else if (cmdOutput.contains("Error")) {
            voipStatus = VoIPCommon.VoipStatus.error;
        } else if (cmdOutput.contains("Disabled")) {
            voipStatus = VoIPCommon.VoipStatus.disabled;
        }
        return (V) voipStatus;
    }


    @Override
    public String buildCommand(Object... args) {
        return "tcapi get InfoVoIP_Entry0 Status";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_VOIP_STATUS.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIP_STATUS.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
