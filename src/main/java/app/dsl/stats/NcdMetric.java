/*
 * Configures the NCD counter row: the remote and local NCD0/NCD1 keys are used for VDSL2 and the
 * far and near interleave/fast keys otherwise, with the same management-counter key in both modes.
 */
package app.dsl.stats;

class NcdMetric extends CounterMetric {
    public NcdMetric() {
        displayName = "NameVl_NCD";
        remoteInterleaved = "Rmt NCD0";
        remoteFast = "Rmt NCD1";
        remoteMgmt = "RemoteMgmtNCD0";
        farInterleaved = "Far NCD Interleave";
        farFast = "Far NCD Fast";
        farMgmt = "RemoteMgmtNCD0";
        localPrimary = "Local NCD0";
        localSecondary = "Local NCD1";
        localMgmt = "LocalMgmtNCD0";
        nearInterleaved = "Near NCD Interleave";
        nearFast = "Near NCD Fast";
        nearMgmt = "LocalMgmtNCD0";
    }
}
