/*
 * Builds "prolinecmd wandelete ifindex <index>" from the index of a Wan bean and reads the reply
 * as a Wan.ErrorNO of SUCCESS or FAIL. The command is registered under
 * CommandId.EG_DEL_WAN_INSTANCE.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class DeleteWanCmd implements OnuCommand {

    private static final String TAG = "i";

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        // Only whether the reply contains "Warning:" is read. A match gives SUCCESS and anything
        // else gives FAIL.
        Boolean contains = (Boolean) TcapiResultParser.parseContainsResult(cmdReadLine, "Warning:");
        return (V) (contains.booleanValue() ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... param) {
        Wan wan = (Wan) ParseUtil.requireMinArgs(1, param)[0];
        if (wan != null) {
            // getIndex is formatted with %s, so whatever it returns is written in its string form.
            return String.format("prolinecmd wandelete ifindex %s", wan.getIndex());
        } else {
            // A null first argument gets an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_DEL_WAN_INSTANCE.ordinal();
            onuDefaults.name = CommandId.EG_DEL_WAN_INSTANCE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
