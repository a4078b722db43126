/*
 * Starts a TFTP download on the device. buildCommand forms a tftp get command from a PON type,
 * file path and server address. parse reduces the reply to a SUCCESS or FAIL string for
 * CommandHelper.parseSuccess. registerCommand files the command under EG_TFTP_UPDATE_VERSION with
 * timeout 170000, ten times that of the plain queries.
 */
package app.onu.command;

import android.text.TextUtils;

import app.device.pon.onu.core.command.BaseCommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class TftpUpdateCommand implements OnuCommand {
    @Override
    public <V> V parse(String rawString) throws ParseException {
        String status = "SUCCESS";
        // An empty reply, or one containing "time" anywhere, counts as FAIL, and any other text
        // counts as SUCCESS. Unlike the query commands, an empty reply does not throw.
        if (TextUtils.isEmpty(rawString)) {
            status = "FAIL";
        } else if (rawString.contains("time")) {
            status = "FAIL";
        }
        return CommandHelper.parseSuccess(status);
    }

    @Override
    public String buildCommand(Object... args) {
        // At least three arguments are needed, in the order PON type, path, IP. Wrong types fail
        // with ClassCastException.
        Object[] ponTypeAndPathAndIp = ParseUtil.requireMinArgs(3, args);
        OnuConst.PonType ponType = (OnuConst.PonType) ponTypeAndPathAndIp[0];
        String path = (String) ponTypeAndPathAndIp[1];
        String ip = (String) ponTypeAndPathAndIp[2];
        // Only GPON and EPON produce a command, and the two differ only in the -t option. Any
        // other PonType throws RuntimeException, and a null type throws NullPointerException at
        // the switch.
        switch (ponType) {
            case GPON:

                return String.format("tftp -g -t ig -f %s %s", path, ip);
            case EPON:

                return String.format("tftp -g -t ie -f %s %s", path, ip);
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void registerCommand(OnuModuleManager moduleCommonManager) {
        if (moduleCommonManager == null) return;

        int key = CommandId.EG_TFTP_UPDATE_VERSION.ordinal();
        BaseCommandRequest request = new CommandRequest();
        request.name = CommandId.EG_TFTP_UPDATE_VERSION.toString();
        request.id = key;
        request.ponMask = 0x30000;
        request.timeout = 170000;
        request.config = this;
        moduleCommonManager.addItem(request);
    }
}
