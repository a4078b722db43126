/*
 * Reads the device's CWMP entry with tcapi show Cwmp_Entry and turns the printed lines into an
 * ItmsStatus that holds an inform state and a connection-request state. registerCommand files this
 * object as the config of a ResultMessages entry in the module manager, so the manager can build
 * the shell line through buildCommand and pass the raw output back to parse. Each line is matched
 * by keyword and mapped by the first number on it. When several lines of the same kind appear, the
 * last one decides.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

 class CwmpStatusQuery implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        // These starting values are returned when no Inform_Status or AcsConnStatus line appears,
        // so non-empty output without either keyword still yields an ItmsStatus rather than an
        // exception.
        ItmsStatus.InformState informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
        ItmsStatus.ConnReqState connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
        if (TextUtils.isEmpty(cmdOutput)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // Only CR LF separates lines. Output that uses bare LF stays one string, and if that
            // string holds AcsConnStatus the else branch is skipped, so Inform_Status is never
            // read from it.
            for (String str : cmdOutput.split("\r\n")) {
                str = str.trim();
                if (!TextUtils.isEmpty(str)) {
                    // A line with AcsConnStatus is never checked for Inform_Status, because the
                    // two tests sit on opposite branches.
                    if (str.contains("AcsConnStatus")) {
                        // 999 is a sentinel that matches no case, so a line without a number falls
                        // to the default branch.
                        int tempValue = 999;
                        String tmp = ParseUtil.extractFirstNumber(str);
                        if (!TextUtils.isEmpty(tmp))
                            tempValue = Integer.parseInt(tmp);
                        // Example: a first number of 2 gives CONN_REQ_SUCCESS, and a first number
                        // of 0, or no number at all, gives NO_REMOTE_REQ.
                        switch (tempValue) {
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
                        // a textual state on the line ends this line; only a failure overrides the numeric state
                        if (str.contains("CONN_REQ_SUCCESS")) {
                            // These move on to the next line, so an Inform_Status line
                            // after this one is still read.
                            continue;
                        } else if (str.contains("CONN_REQ_FAIL")) {
                            connReqState = ItmsStatus.ConnReqState.CONN_REQ_FAIL;
                            continue;
                        } else if (str.contains("SESSION_INT")) {
                            continue;
                        }
                    } else {
                        if (str.contains("Inform_Status")) {
                            int tempValue = 999;
                            String tmp = ParseUtil.extractFirstNumber(str);
                            if (!TextUtils.isEmpty(tmp))
                                tempValue = Integer.parseInt(tmp);
                            // A first number from 0 to 8 picks one of nine states, for example 8
                            // gives REPORTED_SUCCESS and 5 gives NO_REPORT_ACS_RESOLVE_FAIL. Any
                            // other number, or the 999 sentinel, gives UNKNOWN_ERROR, which
                            // differs from the starting value used when no Inform_Status line
                            // exists.
                            switch (tempValue) {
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
                }
            }
        }
        // The middle constructor argument is passed as null. The cast to V is unchecked, so a
        // caller that expects any type other than ItmsStatus gets a ClassCastException at its own
        // assignment.
        return (V) new ItmsStatus(informState, null, connReqState);
    }

    @Override
    public String buildCommand(Object... args) {
        // Takes no arguments, and any that are passed in are ignored.
        return "tcapi show Cwmp_Entry";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager makes registration a silent no-op. config points back at this object so
        // the registered entry can reach buildCommand and parse.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            // The id is the ordinal of the CommandId constant, so reordering that enum changes the
            // id.
            onuDefaults.id = CommandId.EG_GET_ENTRY_CWMP.ordinal();
            onuDefaults.name = CommandId.EG_GET_ENTRY_CWMP.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
