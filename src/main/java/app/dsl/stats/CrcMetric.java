/*
 * Configures the CRC counter row: the remote and local CRC0/CRC1 keys are used for VDSL2 and the
 * far and near interleave/fast keys otherwise, with the same management-counter key in both modes.
 */
package app.dsl.stats;

class CrcMetric extends CounterMetric {
    public CrcMetric() {
        displayName = "NameVl_CRC";
        remoteInterleaved = "Rmt CRC0";
        remoteFast = "Rmt CRC1";
        remoteMgmt = "RemoteMgmtCRC0";
        farInterleaved = "Far CRC Interleave";
        farFast = "Far CRC Fast";
        farMgmt = "RemoteMgmtCRC0";
        localPrimary = "Local CRC0";
        localSecondary = "Local CRC1";
        localMgmt = "LocalMgmtCRC0";
        nearInterleaved = "Near CRC Interleave";
        nearFast = "Near CRC Fast";
        nearMgmt = "LocalMgmtCRC0";
    }
}
