/*
 * Starts a firmware fetch over TFTP, choosing the tftp type flag from the PON type, and judges the
 * reply only as success or failure. buildCommand takes the PON type, a host file and an IP path in
 * that order. parse turns the reply into "FAIL" or "SUCCESS" and passes that to
 * OnuCommandUtil.parseSuccessResult. The command registers under EG_TFTP_UPDATE_VERSION with the
 * longest timeout here, 170000.
 */
package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import app.onu.command2.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class TftpUpdateVersionCommand implements OnuCommand {
    @Override
    public <V> V parse(String in) throws ParseException {
        String result;
        // An empty reply, or any reply containing "time", counts as failure; any other text counts
        // as success, so a message mentioning a timeout gives "FAIL".
        if (TextUtils.isEmpty(in) || in.contains("time")) {
            result = "FAIL";
        } else {
            result = "SUCCESS";
        }
        return OnuCommandUtil.parseSuccessResult(result);
    }

    @Override
    public String buildCommand(Object... objs) {
        // Three arguments are required, in this order: a PonType, the host file and the IP path. A
        // wrong type makes the casts below fail.
        Object[] args = ParseUtil.requireMinArgs(3, objs);
        OnuConst.PonType type = (OnuConst.PonType) args[0];
        String hostFile = (String) args[1];
        String ipPath = (String) args[2];
        String cmd;
        // GPON uses type flag "ig" and EPON uses "ie". Any other PonType throws a
        // RuntimeException, so no command is built for it.
        switch (type) {
            case GPON:
                cmd = String.format("tftp -g -t ig -f %s %s", hostFile, ipPath);
                break;
            case EPON:
                cmd = String.format("tftp -g -t ie -f %s %s", hostFile, ipPath);
                break;
            default:
                throw new RuntimeException();
        }
        return cmd;
    }

    @Override
    public void registerCommand(OnuModuleManager mng) {
        if (mng != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandCode.EG_TFTP_UPDATE_VERSION.ordinal();
            request.name = CommandCode.EG_TFTP_UPDATE_VERSION.toString();
            request.ponMask = 196608;
            // This timeout is ten times the 17000 used by the single-value reads, which leaves
            // room for the transfer.
            request.timeout = 170000;
            request.config = this;
            mng.addItem(request);
        }
    }
}
