/*
 * Bundles the inputs for setting up an ONU: pin type, force and PPPoE-check flags, the target
 * BeanOnuConfig, how and where to connect, the local network card's addressing, timing values and
 * TFTP paths. Every field is public and starts with a default. toString prints all the fields in
 * declaration order.
 */
package com.ralvivan.support.onu.bean;

import com.ralvivan.ajy;
import com.ralvivan.alj;

public class OnuInitParameter {
    public alj.e pinType = alj.e.ONU2Pin;
    public boolean isForceConfig = false;
    public boolean isNeedPPPoEWanCheck = false;
    /**
     * Starts null, so there is no config until a caller assigns one.
     */
    public BeanOnuConfig onuConfig = null;
    public ajy.a OnuConnType = ajy.a.TELNET;
    public String OnuIp = "192.168.2.1";
    /**
     * 23 is the standard Telnet port, matching the TELNET default held in OnuConnType.
     */
    public int OnuPort = 23;
    public String NetCardIp = "192.168.2.2";
    public String NetCardMask = "255.255.255.0";
    public String NetCardGateway = null;
    public String NetCardDNS1 = null;
    public String NetCardDNS2 = null;
    public int maxWaitTime = 120;
    /**
     * 15 * 60 * 1000 evaluates to 900000; read as milliseconds, that is 15 minutes.
     */
    public int workIntervalTime = 15 * 60 * 1000;
    public String tftpRoot = null;
    public String sysFile = null;

    @Override
    public String toString() {
        return "OnuInitParameter{" +
                "pinType=" + pinType +
                ", isForceConfig=" + isForceConfig +
                ", isNeedPPPoEWanCheck=" + isNeedPPPoEWanCheck +
                ", onuConfig=" + onuConfig +
                ", OnuConnType=" + OnuConnType +
                ", OnuIp='" + OnuIp + '\'' +
                ", OnuPort=" + OnuPort +
                ", NetCardIp='" + NetCardIp + '\'' +
                ", NetCardMask='" + NetCardMask + '\'' +
                ", NetCardGateway='" + NetCardGateway + '\'' +
                ", NetCardDNS1='" + NetCardDNS1 + '\'' +
                ", NetCardDNS2='" + NetCardDNS2 + '\'' +
                ", maxWaitTime=" + maxWaitTime +
                ", workIntervalTime=" + workIntervalTime +
                ", tftpRoot='" + tftpRoot + '\'' +
                ", sysFile='" + sysFile + '\'' +
                '}';
    }
}
