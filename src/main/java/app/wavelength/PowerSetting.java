/*
 * Gson-serialisable pair of a wavelength in nm and a power in dBm; PowerTracker keeps one
 * instance, and uninit reports it as JSON.
 */
package app.wavelength;

import com.google.gson.annotations.SerializedName;

public class PowerSetting {
    @SerializedName("waveLength")
    private int waveLength;

    @SerializedName("dbm")
    private Double dbm;

    public Double getDbm() {
        return dbm;
    }

    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
    }

    public void setDbm(Double dbm) {
        this.dbm = dbm;
    }

    public int getWaveLength() {
        return waveLength;
    }
}
