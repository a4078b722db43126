/*
 * Reads the TR-069 Inform state with mdm getpv and maps the reply to an ItmsStatus.InformState by
 * searching for status keywords. Parsing follows GetConnReqStateCommand: an empty reply throws,
 * lines are trimmed and scanned top to bottom, the first keyword hit returns at once, and a reply
 * with no keyword yields NO_REPORT_GATEWAY_IS_BOOTING.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import java.text.ParseException;

class GetInformStateCommand implements OnuCommand {
    @Override
    public <V> V parse(String raw) throws ParseException {
        String arryStr[];
        if (!TextUtils.isEmpty(raw)) {
            arryStr = raw.split("\r\n");
        } else
            throw new ParseException("命令没有返回", 0);
        // Result when nothing in the reply matches.
        ItmsStatus.InformState state = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;
        for (String item : arryStr) {
            item = item.trim();
            if (!TextUtils.isEmpty(item)) {
                // Keywords are tried in a fixed order per line, with Invalid_WANConn before
                // WANConn_Down; since contains is a substring test, a line such as
                // Invalid_WANConn_Down maps to NO_REPORT_NO_REMOTE_WAN_CONN.
                if (item.contains("Invalid_WANConn")) {
                    state = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                    return (V) state;
                } else if (item.contains("WANConn_Down")) {
                    // WANConn_Down is paired with NO_REPORT_REMOTE_WAN_IS_INVALID, not with a
                    // constant named for a down connection; callers see that constant for this
                    // keyword.
                    state = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                    return (V) state;
                } else if (item.contains("Invalid_Config")) {
                    state = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;
                    return (V) state;
                } else if (item.contains("Resolve_Fail")) {
                    state = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                    return (V) state;
                } else if (item.contains("DNS_NULL")) {
                    state = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;
                    return (V) state;
                } else if (item.contains("Auth_Fail")) {
                    state = ItmsStatus.InformState.REPORTED_AUTH_FAIL;
                    return (V) state;
                } else if (item.contains("No_Response")) {
                    state = ItmsStatus.InformState.REPORTED_NO_RESPONSE;
                    return (V) state;
                } else if (item.contains("SESSION_INT")) {
                    state = ItmsStatus.InformState.SESSION_INTERRUPT;
                    return (V) state;
                } else if (item.contains("Inform_Success")) {
                    // Inform_Success is checked last, so a line that also carries any failure
                    // keyword reports the failure instead.
                    state = ItmsStatus.InformState.REPORTED_SUCCESS;
                    return (V) state;
                }
            }
        }
        return (V) state;
    }

    @Override
    public String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState";
    }


    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_GET_TR069_STATUS_INFORM.ordinal();
            command.name = CommandCode.EG_GET_TR069_STATUS_INFORM.toString();
            command.ponMask = 196608;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
