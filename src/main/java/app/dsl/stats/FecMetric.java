/*
 * Configures the FEC counter row: the remote and local FEC0/FEC1 keys are used for VDSL2 and the
 * far and near interleave/fast keys otherwise, with the same management-counter key in both modes.
 */
package app.dsl.stats;

class FecMetric extends CounterMetric {
    public FecMetric() {
        displayName = "NameVl_FEC";
        remoteInterleaved = "Rmt FEC0";
        remoteFast = "Rmt FEC1";
        remoteMgmt = "RemoteMgmtFEC0";
        farInterleaved = "Far FEC Interleave";
        farFast = "Far FEC Fast";
        farMgmt = "RemoteMgmtFEC0";
        localPrimary = "Local FEC0";
        localSecondary = "Local FEC1";
        localMgmt = "LocalMgmtFEC0";
        nearInterleaved = "Near FEC Interleave";
        nearFast = "Near FEC Fast";
        nearMgmt = "LocalMgmtFEC0";
    }
}
