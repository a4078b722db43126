package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>ITMS交互状态：上报、业务下发和远程连接请求</p>
 */
public final class ItmsStatus {

    /**
     * 上报状态
     */
    public enum InformState {
        NO_REPORT_GATEWAY_IS_BOOTING, NO_REPORT_ACS_RESOLVE_FAIL, NO_REPORT_INVALID_ACS_CONFIG,
        NO_REPORT_NO_REMOTE_WAN_CONN, NO_REPORT_REMOTE_WAN_IS_INVALID, NO_REPORT_WAN_DNS_IS_NULL,
        REPORTING, REPORTED_SUCCESS, REPORTED_NO_RESPONSE, REPORTED_AUTH_FAIL, SESSION_INTERRUPT, UNKNOWN_ERROR
    }

    /**
     * 业务下发结果
     */
    public enum IssueResult {ITMS_NOT_ISSUE_CONFIG, ITMS_IS_ISSUING_CONFIG, ITMS_ISSUED_SUCCESS, ITMS_ISSUED_FAIL}

    /**
     * 远程连接请求状态
     */
    public enum ConnReqState {NO_REMOTE_REQ, CONN_REQ_SUCCESS, CONN_REQ_FAIL, SESSION_INT}

    private final InformState informState;

    private final IssueResult issueResult;

    private final ConnReqState reqState;

    public ItmsStatus(InformState informState, IssueResult issueResult, ConnReqState reqState) {
        this.informState = informState;
        this.issueResult = issueResult;
        this.reqState = reqState;
    }

    public InformState getInformState() {
        return informState;
    }

    public IssueResult getIssueResult() {
        return issueResult;
    }

    public ConnReqState getReqState() {
        return reqState;
    }
}
