package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

import lombok.SneakyThrows;

class GetRateCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String result) throws ParseException {


        if (!TextUtils.isEmpty(result)) {
            String[] log = result.split("\r\n");
            for (String s : log) {
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {

                    // Only the first non-empty "Param value" line is read. It gives 1000 if the
                    // line contains 968385GSP (checked first), 100 if it contains 68385ESFU, and
                    // -1 otherwise.
                    int rate = -1;
                    if (s.contains("968385GSP")) {
                        rate = 1000;
                    } else if (s.contains(("68385ESFU"))) {
                        rate = 100;
                    }
                    return (V) Integer.valueOf(rate);
                }


            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.AdditionalHardwareVersion";
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_GET_RATE.ordinal();
            item.name = CommandCode.EG_GET_RATE.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
