/*
 * Reads the Cwmp_Entry node and derives two states from its reply. The inform state comes from the
 * Inform_Status code, and the connection request state comes from the AcsConnStatus code and text.
 * Each line is trimmed and tested, and a later matching line overwrites what an earlier one set.
 * Both results are packed into one ItmsStatus, with the issue slot left null.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class ItmsStatusCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        // These defaults are returned when the reply has no Inform_Status or AcsConnStatus line.
        ItmsStatus.InformState informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
        ItmsStatus.ConnReqState connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;

        if (TextUtils.isEmpty(output))
            throw new ParseException("命令没有返回", 0);

        for (String line : output.split("\r\n")) {
            line = line.trim();
            if (TextUtils.isEmpty(line))
                continue;
            // A line holding both AcsConnStatus and Inform_Status is handled only as
            // AcsConnStatus, because that test comes first.
            if (line.contains("AcsConnStatus")) {
                String str = ParseUtil.extractFirstNumber(line);
                // 999 marks that no digits were found; it falls into the default branch and gives
                // NO_REMOTE_REQ.
                int connAcsStatus = 999;
                if (!TextUtils.isEmpty(str))
                    connAcsStatus = Integer.parseInt(str);
                switch (connAcsStatus) {
                    case 1:
                        connReqState = ItmsStatus.ConnReqState.SESSION_INT;
                        break;
                    case 2:
                        connReqState = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;
                        break;
                    default:
                        connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
                        break;
                }
                // Once the line names a request outcome the scan moves on to the next line, so
                // Inform_Status lines after it are still read.
                if (line.contains("CONN_REQ_SUCCESS")) {
                    continue;
                } else if (line.contains("CONN_REQ_FAIL")) {
                    connReqState = ItmsStatus.ConnReqState.CONN_REQ_FAIL;
                    continue;
                } else if (line.contains("SESSION_INT")) {
                    continue;
                }
            } else if (line.contains("Inform_Status")) {
                String str = ParseUtil.extractFirstNumber(line);
                // Here too, a missing number becomes 999, which maps to UNKNOWN_ERROR.
                int informStatus = 999;
                if (!TextUtils.isEmpty(str))
                    informStatus = Integer.parseInt(str);
                // Codes 0 to 8 each map to one state. For example, 8 gives REPORTED_SUCCESS, and 5
                // gives NO_REPORT_ACS_RESOLVE_FAIL, the same as the starting default.
                switch (informStatus) {
                    case 0:
                        informState = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;
                        break;
                    case 1:
                        informState = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                        break;
                    case 2:
                        informState = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                        break;
                    case 3:
                        informState = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;
                        break;
                    case 4:
                        informState = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;
                        break;
                    case 5:
                        informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                        break;
                    case 6:
                        informState = ItmsStatus.InformState.REPORTED_NO_RESPONSE;
                        break;
                    case 7:
                        informState = ItmsStatus.InformState.SESSION_INTERRUPT;
                        break;
                    case 8:
                        informState = ItmsStatus.InformState.REPORTED_SUCCESS;
                        break;
                    default:
                        informState = ItmsStatus.InformState.UNKNOWN_ERROR;
                        break;
                }
            }
        }
        // The argument order is inform state, issue result, connection request state;
        // DeviceAccountIssueCommand fills only the middle one.
        return (V) new ItmsStatus(informState, null, connReqState);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Cwmp_Entry";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_GET_ENTRY_CWMP.ordinal();
                itemDefaults.name = CommandId.EG_GET_ENTRY_CWMP.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
