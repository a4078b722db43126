/*
 * Reads the TR-069 client status with the showtr069status console test command and folds three
 * kinds of reply line into one ItmsStatus. Each line is split on ':'. A ConnectStatus line sets
 * the connection-request state, an InformStatus line sets the inform state, and a ServiceStatus
 * line sets the configuration-issue result. Each of the three starts from a default, so a missing
 * or unmatched line leaves that default in place, and a later line with the same key overwrites an
 * earlier one.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class GetTr069StatusCommand implements OnuCommand {

    /**
     * Keys searched for with contains in the text before the first ':' of each reply line.
     */
    private static final String CONNECT_STATUS = "ConnectStatus";
    private static final String INFORM_STATUS = "InformStatus";
    private static final String SERVICE_STATUS = "ServiceStatus";

    @Override
    public <V> V parse(String result) throws ParseException {
        // Defaults returned when the reply has no matching line: gateway still booting, no
        // configuration issued, and no remote connection request.
        ItmsStatus.InformState informState = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;
        ItmsStatus.IssueResult issueResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
        ItmsStatus.ConnReqState connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] allData = result.split("\r\n");
        for (String str : allData) {
            // Only parts[1], the text between the first and second ':', is examined; lines without
            // ':' are skipped.
            String[] parts = str.split(":");
            if (parts.length > 1) {
                if (parts[0].contains(CONNECT_STATUS)) {
                    if (parts[1].contains("NOT_CONN")) {
                        connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;//未连接
                    } else if (parts[1].contains("CONN_CANCEL")) {
                        connReqState = ItmsStatus.ConnReqState.SESSION_INT;//会话中断
                    } else if (parts[1].contains("CONN_SUCC")) {
                        connReqState = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;//连接请求成功
                    }
                } else if (parts[0].contains(INFORM_STATUS)) {
                    // Inform values are tried in the order NOT_START, INFORMING, FAIL, SUCC, so a
                    // value matching several takes the first branch. Inside NOT_START, a value
                    // that also contains ISSTARTING, contains NO_ACS_INFO, or carries no known
                    // reason keeps the current state.
                    if (parts[1].contains("NOT_START")) {

                        if (parts[1].contains("ISSTARTING")) {
                        } else {
                            if (parts[1].contains("NO_REASON")) {//未知错误
                                informState = ItmsStatus.InformState.UNKNOWN_ERROR;
                            } else if (parts[1].contains("NO_TR069_WAN")) {//网关无远程上网通道
                                informState = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                            } else if (parts[1].contains("TR069_WAN_NOTON")) {//远程wan未上线
                                informState = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                            } else if (parts[1].contains("NO_TR069_DNS")) {//wan节点未上dns
                                informState = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;
                            } else if (parts[1].contains("NO_ACS_INFO")) {//acs配置信息缺失
                            }
                        }

                    } else if (parts[1].contains("INFORMING")) {//正在上报
                        informState = ItmsStatus.InformState.REPORTING;
                    } else if (parts[1].contains("FAIL")) {

                        // Failure reasons are checked in this order, so a value with both
                        // NORESPONSE and CANCEL counts as REPORTED_NO_RESPONSE.
                        if (parts[1].contains("NORESPONSE")) {//网关已上报，acs无响应
                            informState = ItmsStatus.InformState.REPORTED_NO_RESPONSE;
                        } else if (parts[1].contains("CANCEL")) {//上报的会话中断
                            informState = ItmsStatus.InformState.SESSION_INTERRUPT;
                        } else if (parts[1].contains("AUTH_FAIL")) {//未上报，acs配置无效
                            informState = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;
                        } else if (parts[1].contains("DNS_FAIL")) {//未上报，acs域名解析失败
                            informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                        }
                    } else if (parts[1].contains("SUCC")) {
                        informState = ItmsStatus.InformState.REPORTED_SUCCESS;//上报成功
                    }
                } else if (parts[0].contains(SERVICE_STATUS)) {//配置下发

                    // Configuration-issue values are matched in this order; any other value keeps
                    // the current result.
                    if (parts[1].contains("SETCONFIG_START")) {//正在下发配置
                        issueResult = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
                    } else if (parts[1].contains("SETCONFIG_SUCCESS")) {//下发成功
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                    } else if (parts[1].contains("SETCONFIG_FAIL")) {//下发失败
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
                    } else if (parts[1].contains("NO_RESULT")) {
                        issueResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
                    }
                }
            }
        }
        // The three states are combined only after all lines are read, so line order matters only
        // between lines with the same key.
        return (V) new ItmsStatus(informState, issueResult, connReqState);
    }

    @Override
    public String buildCommand(Object... params) {
        return "sendcmd 71 othertest tr069test showtr069status";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.EG_GET_TR069_STATUS.ordinal();
        entity.name = OnuCommandType.EG_GET_TR069_STATUS.toString();
        entity.ponMask = 196608;
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
