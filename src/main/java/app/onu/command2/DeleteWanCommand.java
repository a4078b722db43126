/*
 * Turns a Wan bean into a one-line ctwan delete shell command and reads the device's reply back as
 * a Wan.ErrorNO code. registerCommand stores this object as the config of a CommandRequest in the
 * module manager, which later calls buildCommand for the text to send and parse on the raw reply.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;
import java.text.ParseException;

/**
 * Deletes the WAN connection with the given interface name.
 */
class DeleteWanCommand implements OnuCommand {

    private static final String TAG = "j";

    DeleteWanCommand() {
    }

    @Override
    public <V> V parse(String raw) throws ParseException {
        // OnuCommandUtil.parseSuccessResult yields a Boolean here; true maps to
        // Wan.ErrorNO.SUCCESS and false to FAIL.
        return (V) (((Boolean) OnuCommandUtil.parseSuccessResult(raw)) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... params) {
        // requireMinArgs is asked for at least one argument; the first must be a Wan, and a null
        // Wan stops with IllegalStateException before any text is built.
        final Wan wan = (Wan) ParseUtil.requireMinArgs(1, params)[0];
        if (wan == null) throw new IllegalStateException();
        String cmd = String.format("ctwan delete %s", requireSingleLine(String.valueOf(wan.getInterfaceName())));
        return cmd;
    }

    /**
     * A CR or LF would end the ctwan line early and start another device line, so such values are
     * refused with IllegalArgumentException.
     */
    private static String requireSingleLine(String value) {
        if (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_DEL_WAN.ordinal();
            command.name = CommandCode.EG_DEL_WAN.toString();
            // 30 * 1000 is 30000, a longer timeout than the 17 * 1000 the setters in this package
            // use.
            command.ponMask = 196608;
            command.timeout = 30 * 1000;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
