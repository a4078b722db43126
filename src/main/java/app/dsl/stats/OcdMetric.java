/*
 * Configures the OCD counter row with its key names. Upstream is always "-", while downstream is
 * summed from the local or near OCD keys like the other counters.
 */
package app.dsl.stats;

class OcdMetric extends CounterMetric {
    public OcdMetric() {
        displayName = "NameVl_OCD";
        remoteInterleaved = "Rmt OCD0";
        remoteFast = "Rmt OCD1";
        remoteMgmt = "RemoteMgmtOCD0";
        farInterleaved = "Far OCD Interleave";
        farFast = "Far OCD Fast";
        farMgmt = "RemoteMgmtOCD0";
        localPrimary = "Local OCD0";
        localSecondary = "Local OCD1";
        localMgmt = "LocalMgmtOCD0";
        nearInterleaved = "Near OCD Interleave";
        nearFast = "Near OCD Fast";
        nearMgmt = "LocalMgmtOCD0";
    }

    @Override
    public Object getUpValue() {
        return "-";
    }
}
