/*
 * Acts as the entry handler: it picks a concrete protocol from the first usable -87 frame and then
 * forwards every frame to it. Until a handler is chosen, other commands are dropped; the class
 * byte at index 1, version byte at index 2 and device code at index 3 select a seed, ver1,
 * Zhejiang or M2p handler and update the global ProtocolConstants that M2pPacketBuilder reads. A
 * version above the supported constant is reported as dispatch(0, 0, 0, null), and an unknown
 * class as command 226.
 */
package app.protocol.seedtest;

import app.net.ProtocolConstants;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.protocol.m2pbox.M2pBoxProtocol;
import app.protocol.m2pbox.M2pGuizhouProtocol;
import app.protocol.m2pbox.M2pLegacyProtocol;
import app.speedtest.protocol.seed.SeedSpeedTestProtocol;
import app.speedtest.protocol.ver1.SpeedTestVer1M2pProtocol;
import app.speedtest.protocol.ver1.Ver1M2pProtocol;
import app.speedtest.protocol.ver1.ZhejiangProtocol;

public class SeedTestProtocol implements ProtocolListener {

    public static final String TAG = "ProtocolSeedTest";
    /**
     * Static, so the first detection on any instance decides for all instances; while it is null,
     * onNotify runs detection.
     */
    public static ProtocolListener protocolObj;
    /**
     * Public, so the M2p subclasses dispatch through it directly.
     */
    public ProtocolCallback callback = null;

    public SeedTestProtocol(ProtocolCallback callback) {
        this.callback = callback;
    }

    /**
     * decode does nothing here.
     */
    @Override
    public void setCallback(ProtocolCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object decode(byte[] data) {
        return null;
    }

    @Override
    public void onNotify(int command, int length, int arg, Object data) {

        // The first -87 packet decides which protocol handler takes over
        if(null == protocolObj) {
            byte[] obj = (byte[]) data;
            // Switches on the int command, so unlike the subclasses' byte cast, only exactly -87
            // starts detection.
            switch (command) {
                case -87:
                    // A frame under 4 bytes cannot carry class, version and code, so it is ignored
                    // and detection waits for the next -87.
                    if (obj == null || obj.length < 4) {
                        return;
                    }
                    byte cmdClass = obj[1];
                    byte cmdCode = obj[3];
                    switch (cmdClass) {
                        // Class 1 selects no handler; detection repeats on the next -87 frame.
                        case 0x01:
                            return;
                        case 0x02:
                            // protocolClass is updated even when the device code below selects no
                            // handler.
                            ProtocolConstants.protocolClass = 2;
                            if (cmdCode == ProtocolConstants.defaultDeviceType) {
                                // Class 2 needs version 1 to create a handler, whereas classes 3
                                // to 6 need version 0.
                                if (obj[2] == 1) {
                                    protocolObj = new SeedSpeedTestProtocol(callback);
                                    ProtocolConstants.deviceType = ProtocolConstants.defaultDeviceType;
                                } else {
                                    byte flag = obj[2];

                                }
                                // A version above class2Version reports (0, 0, 0, null), must
                                // upgrade, and this frame is not forwarded.
                                if(obj[2] > ProtocolConstants.class2Version) {
                                    callback.dispatch(0, 0, 0, null);
                                    return;
                                }
                            } else if (cmdCode == ProtocolConstants.secondDeviceType) {
                                if (obj[2] == 1) {
                                    protocolObj = new SeedSpeedTestProtocol(callback);
                                    ProtocolConstants.deviceType = ProtocolConstants.secondDeviceType;
                                } else {
                                    byte flag = obj[2];

                                }
                                if(obj[2] > ProtocolConstants.class2Version) {
                                    callback.dispatch(0, 0, 0, null);
                                    return;
                                }
                            } else {
                                // An unrecognized class 2 device code returns without a handler,
                                // so the frame is dropped.
                                byte flag = ProtocolConstants.thirdDeviceType;
                                return;
                            }
                            break;
                        case 0x03:
                            if (obj[2] == 0) {
                                protocolObj = new Ver1M2pProtocol(
                                        callback);
                                ProtocolConstants.protocolClass = 3;
                            }
                            // A handler created above stays in protocolObj even when this gate
                            // returns, so later frames still reach it.
                            if(obj[2] > ProtocolConstants.class3Version) {
                                callback.dispatch(0, 0, 0, null);
                                return;
                            }
                            break;
                        case 0x06:
                            if (obj[2] == 0) {
                                protocolObj = new ZhejiangProtocol(
                                        callback);
                                ProtocolConstants.protocolClass = 6;
                            }
                            if(obj[2] > ProtocolConstants.class6Version) {
                                callback.dispatch(0, 0, 0, null);
                                return;
                            }
                            break;
                        case 0x04:
                            if (obj[2] == 0) {
                                protocolObj = new SpeedTestVer1M2pProtocol(
                                        callback);
                                ProtocolConstants.protocolClass = 4;
                            } else {
                                byte flag = obj[2];
                            }
                            if(obj[2] > ProtocolConstants.class4Version) {
                                callback.dispatch(0, 0, 0, null);
                                return;
                            }
                            break;
                        case 0x05:
                            ProtocolConstants.protocolClass = 5;
                            // Class 5 splits by device code: secondDeviceType selects
                            // M2pLegacyProtocol, the literal code 6 selects M2pGuizhouProtocol
                            // with deviceType thirdDeviceType, and any other code selects
                            // M2pBoxProtocol.
                            if (cmdCode == ProtocolConstants.secondDeviceType) {
                                if (obj[2] == 0) {
                                    protocolObj = new M2pLegacyProtocol(callback);
                                    ProtocolConstants.deviceType = ProtocolConstants.secondDeviceType;
                                } else {
                                    byte flag = obj[2];
                                }
                                if(obj[2] > ProtocolConstants.class5SecondVersion) {
                                    callback.dispatch(0, 0, 0, null);
                                    return;
                                }
                            } else if (cmdCode == 6) {
                                if (obj[2] == 0) {
                                    protocolObj = new M2pGuizhouProtocol(callback);
                                    ProtocolConstants.deviceType = ProtocolConstants.thirdDeviceType;
                                } else {
                                    byte flag = obj[2];
                                }
                                if(obj[2] > ProtocolConstants.class6Version) {
                                    callback.dispatch(0, 0, 0, null);
                                    return;
                                }
                            } else {
                                if (obj[2] == 0) {
                                    protocolObj = new M2pBoxProtocol(callback);
                                    ProtocolConstants.deviceType = ProtocolConstants.defaultDeviceType;
                                } else {
                                    byte flag = obj[2];
                                }
                                if(obj[2] > ProtocolConstants.class5Version) {
                                    callback.dispatch(0, 0, 0, null);
                                    return;
                                }
                            }
                            break;
                        default:
                            // An unknown class reports command 226 with no data and leaves
                            // protocolObj null.
                            this.callback.dispatch(226, 0, 0, null);
                        return;
                    }
            // Falls through to forwarding, whether or not a handler was chosen above.
            break;
            default:
            return;
        }
        }
        // Still null when the version byte matched no handler and no gate fired; that frame is
        // dropped and the next -87 is examined again.
        if (null == protocolObj) {
            return;
        }
        // The detection frame itself is forwarded, so the chosen handler also parses this -87
        // frame's region data.
        protocolObj.onNotify(command, length, arg, data);
    }

}
