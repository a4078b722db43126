package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

/**
 * 光口(wan0)镜像到指定的lan口
 */
class SetOpticalMappingToLanCommand implements OnuCommand {
    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        return CommandHelper.parseSuccess("SUCCESS");
    }

    @Override
    final public String buildCommand(final Object... params) {
        final String string = (String) ParseUtil.requireMinArgs(1, params)[0];
        String command = "sh\r\n" +
                "bs /b/c port/index=wan0 mirror_cfg={rx_dst_port=" +
                "{port/index=%s}," +
                "tx_dst_port=" +
                "{port/index=%s}}\r\n" +
                "exit\r\n";
        return String.format(Locale.ENGLISH, command, string, string);
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults commandRequest = new CommandRequest();
            commandRequest.id = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal();
            commandRequest.name = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 17000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
