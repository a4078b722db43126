/*
 * Runs "prolinecmd xponsn display" and returns the text after the ":" separator on the first line
 * labelled "XponSN:". The command is registered as G_GET_GPON_SN.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import lombok.SneakyThrows;

import java.text.ParseException;

class GponSnCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String res) {
        if (TextUtils.isEmpty(res))
            throw new ParseException("命令没有返回", 0);
        String[] lines = res.split("\r\n");
        // Output is split on CRLF, and lines without the "XponSN:" label are skipped, so only the
        // first labelled line counts.
        for (String line : lines) {
            if (TextUtils.isEmpty(line))
                continue;
            if (!line.contains("XponSN:"))
                continue;
            return (V) ParseUtil.splitValueOrEmpty(line, ":");
        }
        // Getting here means no line carried the label, which is treated the same as no output.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd xponsn display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.G_GET_GPON_SN.ordinal();
        config.name = CommandId.G_GET_GPON_SN.toString();
        config.ponMask = 65536;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }

}
