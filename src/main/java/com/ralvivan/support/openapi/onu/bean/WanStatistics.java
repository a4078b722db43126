package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>PON口收发统计</p>
 */
public final class WanStatistics {

    public String packetsSent;
    public String packetsReceived;
    public String packetsDropped;
    public String packetsDroppedRx;
    public String packetsDroppedTx;
    public String packetUnicaseSent;
    public String packetUnicaseReceive;
    public String packetMulticastSent;
    public String packetMulticastReceive;
    public String packetBroadcastSent;
    public String packetBroadcastReceive;
    public String byteRxTotalCount;
    public String byteTxTotalCount;
}
