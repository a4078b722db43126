/*
 * Reads the TR-069 connection-request state via mdm getpv and maps the first recognised keyword in
 * the reply to an ItmsStatus.ConnReqState. An empty reply is an error, but a non-empty reply with
 * no keyword is read as NO_REMOTE_REQ.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import java.text.ParseException;

class GetConnReqStateCommand implements OnuCommand {
    @Override
    public <V> V parse(String raw) throws ParseException {
        String arryStr[];
        if (!TextUtils.isEmpty(raw)) {
            arryStr = raw.split("\r\n");
        } else
            throw new ParseException("命令没有返回", 0);
        // Returned when no line matches any keyword.
        ItmsStatus.ConnReqState state = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
        for (String item : arryStr) {
            // Lines are trimmed and tested top to bottom; the first line containing any keyword
            // decides, so later lines are ignored.
            item = item.trim();
            if (!TextUtils.isEmpty(item)) {
                // Within one line the checks run CONN_REQ_SUCCESS, then CONN_REQ_FAIL, then
                // SESSION_INT, so a line holding both CONN_REQ_SUCCESS and SESSION_INT yields
                // CONN_REQ_SUCCESS.
                if (item.contains("CONN_REQ_SUCCESS")) {
                    state = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;
                    return (V) state;
                } else if (item.contains("CONN_REQ_FAIL")) {
                    state = ItmsStatus.ConnReqState.CONN_REQ_FAIL;
                    return (V) state;
                } else if (item.contains("SESSION_INT")) {
                    state = ItmsStatus.ConnReqState.SESSION_INT;
                    return (V) state;
                }
            }
        }
        return (V) state;
    }

    @Override
    public String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal();
            command.name = CommandCode.EG_GET_TR069_STATUS_CONNREQSTATE.toString();
            command.ponMask = 196608;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
