/*
 * Activates a WAN connection with prolinecmd wanactive ifindex followed by the WAN index, and
 * reports the outcome as a Wan.ErrorNO value. It is registered with the module manager under the
 * CommandId constant set in registerCommand.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class WanActiveSetter implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        // The result of CommandUtils.parseHashPrompt is cast to Boolean, and true maps to SUCCESS
        // while false maps to FAIL.
        return (V) (((Boolean) CommandUtils.parseHashPrompt(cmdOutput)) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... args) {
        Wan wan = (Wan) ParseUtil.requireMinArgs(1, args)[0];
        if (wan == null) throw new IllegalStateException();
        // The index is inserted with %s and no quoting, and String.format writes a null index as
        // the text null.
        return String.format("prolinecmd wanactive ifindex %s", wan.getIndex());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_LANMODE.ordinal();
            onuDefaults.name = CommandId.EG_SET_LANMODE.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
