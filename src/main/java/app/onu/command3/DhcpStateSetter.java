/*
 * Turns the LAN DHCP service on or off with one three-line tcapi script and hands the reply to
 * TcapiResultParser.parseHashResult.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 光猫设置LAN DHCP服务命令
 */
/*package*/
class DhcpStateSetter implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {
        // This class makes no empty-output check; whatever comes back goes straight to the shared
        // parser.
        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {

        // args[0] must be a Boolean: a missing argument, a null or another type fails here before
        // any text is built.
        boolean isOn = (boolean) args[0];

        // The set, commit and save lines run in that order, CRLF separated; type 1 is sent for on
        // and type 0 for off.
        return (isOn ? "tcapi set Lan_Dhcp type 1" : "tcapi set Lan_Dhcp type 0") +
                "\r\n" +
                "tcapi commit Lan_Dhcp" +
                "\r\n" +
                "tcapi save";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_DHCP_STATE.ordinal();
            onuDefaults.name = CommandId.EG_SET_DHCP_STATE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
