/*
 * Configures the HEC counter row: the remote and local HEC0/HEC1 keys are used for VDSL2 and the
 * far and near interleave/fast keys otherwise, with the same management-counter key in both modes.
 */
package app.dsl.stats;

class HecMetric extends CounterMetric {
    public HecMetric() {
        displayName = "NameVl_HEC";
        remoteInterleaved = "Rmt HEC0";
        remoteFast = "Rmt HEC1";
        remoteMgmt = "RemoteMgmtHEC0";
        farInterleaved = "Far HEC Interleave";
        farFast = "Far HEC Fast";
        farMgmt = "RemoteMgmtHEC0";
        localPrimary = "Local HEC0";
        localSecondary = "Local HEC1";
        localMgmt = "LocalMgmtHEC0";
        nearInterleaved = "Near HEC Interleave";
        nearFast = "Near HEC Fast";
        nearMgmt = "LocalMgmtHEC0";
    }
}
