/*
 * Picks the protocol object for a device from byte 1 (protocol class) and byte 3 (device type) of
 * a received frame. Both values are first stored in the static ProtocolConstants fields, even when
 * no protocol matches. Every protocol is created with a null callback, so the caller has to attach
 * one.
 */
package net.renvatec.command;

import app.net.ProtocolConstants;
import app.protocol.ProtocolListener;
import app.protocol.m2pbox.M2pBoxProtocol;
import app.protocol.m2pbox.M2pLegacyProtocol;
import app.protocol.m2pbox.M2pGuizhouProtocol;
import app.speedtest.protocol.seed.SeedSpeedTestProtocol;

/**
 * 根据收到的数据，选择协议的指令对象
 */
public class ProtocolFactory {

    public static ProtocolListener createProtocol(byte[] data) {
        // The data must hold at least 4 bytes. A frame starting DD 02 01 03 gives class 2, device
        // 3 and a SeedSpeedTestProtocol.
        ProtocolConstants.protocolClass = data[1];
        ProtocolConstants.deviceType = data[3];
        ProtocolListener listener = null;
        // 2/3 and 2/4 give SeedSpeedTestProtocol, 5/3 M2pBoxProtocol, 5/4 M2pLegacyProtocol and
        // 5/6 M2pGuizhouProtocol; every other pair gives null.
        if (ProtocolConstants.protocolClass == 2
                && ProtocolConstants.deviceType == 3) {
            listener = new SeedSpeedTestProtocol(null);
        }else if (ProtocolConstants.protocolClass == 2
                && ProtocolConstants.deviceType == 4) {
            listener = new SeedSpeedTestProtocol(null);
        } else if (ProtocolConstants.protocolClass == 2
                && ProtocolConstants.deviceType == 6) {
            listener = null;
        } else if (ProtocolConstants.protocolClass == 5
                && ProtocolConstants.deviceType == 3) {
            listener = new M2pBoxProtocol(null);
        } else if (ProtocolConstants.protocolClass == 5
                && ProtocolConstants.deviceType == 4) {
            listener = new M2pLegacyProtocol(null);
        } else if (ProtocolConstants.protocolClass == 5
        && ProtocolConstants.deviceType == 6) {
            listener = new M2pGuizhouProtocol(null);
        } else if (ProtocolConstants.protocolClass == 3
                || ProtocolConstants.protocolClass == 4
                || ProtocolConstants.protocolClass == 6 ||
                (ProtocolConstants.protocolClass == 7
                && ProtocolConstants.deviceType == 3) || (ProtocolConstants.protocolClass == 7
                && ProtocolConstants.deviceType == 4)) {// 无对应协议
            // These explicit null branches give the same result as an unmatched pair, which also
            // leaves listener null.
            listener = null;
        } else if (ProtocolConstants.protocolClass == 7
                && ProtocolConstants.deviceType == 6){
            listener = null;
        }

        return listener;
    }

}
