/*
 * Builds a prolinecmd wandelete command for the index of the Wan bean given as the first argument,
 * and classes the reply as SUCCESS when it contains "Warning:" and FAIL otherwise. A null bean
 * throws IllegalStateException. registerCommand adds the command to a non-null manager under
 * EG_DEL_WAN_INSTANCE.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.Wan;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class WanDeleteCommand implements OnuCommand {

    private static final String TAG = "g";

    @Override
    public <V> V parse(final String result) throws ParseException {
        // The result of parseContains is cast to Boolean, so any other returned type throws
        // ClassCastException.
        return ((Boolean) CommandUtils.parseContains(result,"Warning:")) ? (V) Wan.ErrorNO.SUCCESS : (V) Wan.ErrorNO.FAIL;
    }

    @Override
    public String buildCommand(final Object... args) {
        Object[] objects = ParseUtil.requireMinArgs(1, args);

        final Wan wan = (Wan) objects[0];
        if (wan == null) throw new IllegalStateException();
        // %s accepts whatever getIndex returns through its string form, so the index is sent
        // unquoted.
        return String.format("prolinecmd wandelete ifindex %s", wan.getIndex());
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_DEL_WAN_INSTANCE.ordinal();
            defaults.name = CommandId.EG_DEL_WAN_INSTANCE.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
