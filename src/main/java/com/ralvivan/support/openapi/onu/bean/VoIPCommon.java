package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>语音业务的SIP基本配置</p>
 */
public class VoIPCommon {

    /**
     * 语音注册状态
     */
    public enum VoipStatus {disabled, error, initializing, registering, unregistering, up}

    /**
     * 语音协议
     */
    public enum SIPProtocol {SIP, IMSSIP, H248}

    private String voIPBasicRegistrarServer;
    private int voIPBasicRegistrarServerPort;
    private String voIPBasicSIPAuthenticationName;
    private String voIPBasicSIPDisplayName;
    private String voIPBasicSIPDisplayNumber;
    private String voIPBasicSIPOutboundProxyAddr;
    private int voIPBasicSIPOutboundProxyPort;
    private String voIPBasicSIPPassword;
    private String voIPBasicSIPPrePrxServer;
    private String voIPBasicSIPProxyAddr;
    private int voIPBasicSIPProxyPort;
    private SIPProtocol voIPSIPProtocol;
    private boolean voIPBasicPortEnable;

    public String getVoIPBasicRegistrarServer() {
        return voIPBasicRegistrarServer;
    }

    public void setVoIPBasicRegistrarServer(String voIPBasicRegistrarServer) {
        this.voIPBasicRegistrarServer = voIPBasicRegistrarServer;
    }

    public int getVoIPBasicRegistrarServerPort() {
        return voIPBasicRegistrarServerPort;
    }

    public void setVoIPBasicRegistrarServerPort(int voIPBasicRegistrarServerPort) {
        this.voIPBasicRegistrarServerPort = voIPBasicRegistrarServerPort;
    }

    public String getVoIPBasicSIPAuthenticationName() {
        return voIPBasicSIPAuthenticationName;
    }

    public void setVoIPBasicSIPAuthenticationName(String voIPBasicSIPAuthenticationName) {
        this.voIPBasicSIPAuthenticationName = voIPBasicSIPAuthenticationName;
    }

    public String getVoIPBasicSIPDisplayName() {
        return voIPBasicSIPDisplayName;
    }

    public void setVoIPBasicSIPDisplayName(String voIPBasicSIPDisplayName) {
        this.voIPBasicSIPDisplayName = voIPBasicSIPDisplayName;
    }

    public String getVoIPBasicSIPDisplayNumber() {
        return voIPBasicSIPDisplayNumber;
    }

    public void setVoIPBasicSIPDisplayNumber(String voIPBasicSIPDisplayNumber) {
        this.voIPBasicSIPDisplayNumber = voIPBasicSIPDisplayNumber;
    }

    public String getVoIPBasicSIPOutboundProxyAddr() {
        return voIPBasicSIPOutboundProxyAddr;
    }

    public void setVoIPBasicSIPOutboundProxyAddr(String voIPBasicSIPOutboundProxyAddr) {
        this.voIPBasicSIPOutboundProxyAddr = voIPBasicSIPOutboundProxyAddr;
    }

    public int getVoIPBasicSIPOutboundProxyPort() {
        return voIPBasicSIPOutboundProxyPort;
    }

    public void setVoIPBasicSIPOutboundProxyPort(int voIPBasicSIPOutboundProxyPort) {
        this.voIPBasicSIPOutboundProxyPort = voIPBasicSIPOutboundProxyPort;
    }

    public String getVoIPBasicSIPPassword() {
        return voIPBasicSIPPassword;
    }

    public void setVoIPBasicSIPPassword(String voIPBasicSIPPassword) {
        this.voIPBasicSIPPassword = voIPBasicSIPPassword;
    }

    public String getVoIPBasicSIPPrePrxServer() {
        return voIPBasicSIPPrePrxServer;
    }

    public void setVoIPBasicSIPPrePrxServer(String voIPBasicSIPPrePrxServer) {
        this.voIPBasicSIPPrePrxServer = voIPBasicSIPPrePrxServer;
    }

    public String getVoIPBasicSIPProxyAddr() {
        return voIPBasicSIPProxyAddr;
    }

    public void setVoIPBasicSIPProxyAddr(String voIPBasicSIPProxyAddr) {
        this.voIPBasicSIPProxyAddr = voIPBasicSIPProxyAddr;
    }

    public int getVoIPBasicSIPProxyPort() {
        return voIPBasicSIPProxyPort;
    }

    public void setVoIPBasicSIPProxyPort(int voIPBasicSIPProxyPort) {
        this.voIPBasicSIPProxyPort = voIPBasicSIPProxyPort;
    }

    public SIPProtocol getVoIPSIPProtocol() {
        return voIPSIPProtocol;
    }

    public void setVoIPSIPProtocol(SIPProtocol voIPSIPProtocol) {
        this.voIPSIPProtocol = voIPSIPProtocol;
    }

    public boolean isVoIPBasicPortEnable() {
        return voIPBasicPortEnable;
    }

    public void setVoIPBasicPortEnable(boolean voIPBasicPortEnable) {
        this.voIPBasicPortEnable = voIPBasicPortEnable;
    }

    @Override
    public String toString() {
        return "VoIPCommon{" +
                "voIPBasicRegistrarServer=" + voIPBasicRegistrarServer +
                ", voIPBasicRegistrarServerPort=" + voIPBasicRegistrarServerPort +
                ", voIPBasicSIPAuthenticationName=" + voIPBasicSIPAuthenticationName +
                ", voIPBasicSIPDisplayName=" + voIPBasicSIPDisplayName +
                ", voIPBasicSIPDisplayNumber=" + voIPBasicSIPDisplayNumber +
                ", voIPBasicSIPOutboundProxyAddr=" + voIPBasicSIPOutboundProxyAddr +
                ", voIPBasicSIPOutboundProxyPort=" + voIPBasicSIPOutboundProxyPort +
                ", voIPBasicSIPPassword=" + voIPBasicSIPPassword +
                ", voIPBasicSIPPrePrxServer=" + voIPBasicSIPPrePrxServer +
                ", voIPBasicSIPProxyAddr=" + voIPBasicSIPProxyAddr +
                ", voIPBasicSIPProxyPort=" + voIPBasicSIPProxyPort +
                ", voIPSIPProtocol=" + voIPSIPProtocol +
                ", voIPBasicPortEnable=" + voIPBasicPortEnable +
                '}';
    }
}
