package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>语音业务配置：SIP基本配置加SIP高级和H.248配置</p>
 */
public class VoIP extends VoIPCommon {

    private String voIPAdvancedSIPDomain;
    private String voIPH248DeviceID;
    private int voIPH248EphemeralTermIDNum;
    private boolean voIPH248EphemeralTermIDUniform;
    private String voIPH248MGControler;
    private int voIPH248MGControlerPort;
    private int voIPH248MGPort;
    private String voIPH248PhysicalTermID;
    private String voIPH248SBMGControler;
    private int voIPH248SBMGControlerPort;

    public VoIP() {
    }

    public String getVoIPAdvancedSIPDomain() {
        return voIPAdvancedSIPDomain;
    }

    public void setVoIPAdvancedSIPDomain(String voIPAdvancedSIPDomain) {
        this.voIPAdvancedSIPDomain = voIPAdvancedSIPDomain;
    }

    public String getVoIPH248DeviceID() {
        return voIPH248DeviceID;
    }

    public void setVoIPH248DeviceID(String voIPH248DeviceID) {
        this.voIPH248DeviceID = voIPH248DeviceID;
    }

    public int getVoIPH248EphemeralTermIDNum() {
        return voIPH248EphemeralTermIDNum;
    }

    public void setVoIPH248EphemeralTermIDNum(int voIPH248EphemeralTermIDNum) {
        this.voIPH248EphemeralTermIDNum = voIPH248EphemeralTermIDNum;
    }

    public boolean isVoIPH248EphemeralTermIDUniform() {
        return voIPH248EphemeralTermIDUniform;
    }

    public void setVoIPH248EphemeralTermIDUniform(boolean voIPH248EphemeralTermIDUniform) {
        this.voIPH248EphemeralTermIDUniform = voIPH248EphemeralTermIDUniform;
    }

    public String getVoIPH248MGControler() {
        return voIPH248MGControler;
    }

    public void setVoIPH248MGControler(String voIPH248MGControler) {
        this.voIPH248MGControler = voIPH248MGControler;
    }

    public int getVoIPH248MGControlerPort() {
        return voIPH248MGControlerPort;
    }

    public void setVoIPH248MGControlerPort(int voIPH248MGControlerPort) {
        this.voIPH248MGControlerPort = voIPH248MGControlerPort;
    }

    public int getVoIPH248MGPort() {
        return voIPH248MGPort;
    }

    public void setVoIPH248MGPort(int voIPH248MGPort) {
        this.voIPH248MGPort = voIPH248MGPort;
    }

    public String getVoIPH248PhysicalTermID() {
        return voIPH248PhysicalTermID;
    }

    public void setVoIPH248PhysicalTermID(String voIPH248PhysicalTermID) {
        this.voIPH248PhysicalTermID = voIPH248PhysicalTermID;
    }

    public String getVoIPH248SBMGControler() {
        return voIPH248SBMGControler;
    }

    public void setVoIPH248SBMGControler(String voIPH248SBMGControler) {
        this.voIPH248SBMGControler = voIPH248SBMGControler;
    }

    public int getVoIPH248SBMGControlerPort() {
        return voIPH248SBMGControlerPort;
    }

    public void setVoIPH248SBMGControlerPort(int voIPH248SBMGControlerPort) {
        this.voIPH248SBMGControlerPort = voIPH248SBMGControlerPort;
    }

    @Override
    public String toString() {
        return "VoIP{" +
                "voIPAdvancedSIPDomain=" + voIPAdvancedSIPDomain +
                ", voIPH248DeviceID=" + voIPH248DeviceID +
                ", voIPH248EphemeralTermIDNum=" + voIPH248EphemeralTermIDNum +
                ", voIPH248EphemeralTermIDUniform=" + voIPH248EphemeralTermIDUniform +
                ", voIPH248MGControler=" + voIPH248MGControler +
                ", voIPH248MGControlerPort=" + voIPH248MGControlerPort +
                ", voIPH248MGPort=" + voIPH248MGPort +
                ", voIPH248PhysicalTermID=" + voIPH248PhysicalTermID +
                ", voIPH248SBMGControler=" + voIPH248SBMGControler +
                ", voIPH248SBMGControlerPort=" + voIPH248SBMGControlerPort +
                ", " + super.toString() +
                '}';
    }
}
