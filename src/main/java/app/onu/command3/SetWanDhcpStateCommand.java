/*
 * Builds a tcapi set command that turns DHCPEnable on or off for a named tcapi node. It registers
 * under EG_SET_WAN_DHCP_STATE.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;
import java.util.Locale;

/**
 * 设置wan的dhcp状态
 */
 class SetWanDhcpStateCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        return TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... objects) {
        // Expects the node name at index 0 and a Boolean at index 1, with no argument-count check.
        // Fewer than two arguments throw ArrayIndexOutOfBoundsException, and a null flag throws on
        // unboxing. For example, (WAN1, true) gives "tcapi set WAN1 DHCPEnable 1".
        String status = ((Boolean) objects[1]).booleanValue() ? "1" : "0";
        String name = checkArg((String) objects[0]);
        return String.format(Locale.ENGLISH, "tcapi set %s DHCPEnable %s", name, status);
    }

    /**
     * Uses the same character rule as ModifyWanNetInfoCommand.checkArg: anything other than
     * letters, digits and . : _ - / throws, and null passes through.
     */
    private static String checkArg(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (!Character.isLetterOrDigit(c) && ".:_-/".indexOf(c) < 0) {
                    throw new IllegalArgumentException(value);
                }
            }
        }
        return value;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_SET_WAN_DHCP_STATE.ordinal();
        command.name = CommandId.EG_SET_WAN_DHCP_STATE.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
