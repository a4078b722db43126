/*
 * Builds a three-line shell session that sets wan0's mirror config to send both received and
 * transmitted traffic to one given port. registerCommand files the command in the OnuModuleManager
 * under its code, ponMask and timeout.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

class SetOpticalMappingToLan implements OnuCommand {

    /**
     * 针对拆封包后的命令响应信息进行分析 分析后返回Object 具体类型在接口实现里面定义
     *
     * @return Boolean
     */
    @Override
    public <V> V parse(String responseString) throws ParseException {
        // parseSuccessResult is handed the constant "SUCCESS" rather than responseString, so the
        // outcome is the same for every reply.
        return (V) OnuCommandUtil.parseSuccessResult("SUCCESS");
    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        // Every line ends in CRLF. The format has two %s slots, and both take the same port, so
        // port "3" yields "rx_dst_port={port/index=3},tx_dst_port={port/index=3}".
        String s =
                "sh\r\n" +
                        "bs /b/c port/index=wan0 mirror_cfg={rx_dst_port={port/index=%s},tx_dst_port={port/index=%s}}\r\n" +
                        "exit\r\n";
        // The first argument must be a String.
        String port = (String) ParseUtil.requireMinArgs(1, cmdArgs)[0];
        // Locale.ENGLISH fixes the locale used by the formatter.
        return String.format(Locale.ENGLISH, s, port, port);
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal();
            defaults.name = CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
