package app.wavelength;

import b.c.b.z.c_2;

/**
 * This is serialized to JSON in uninit, with dbm holding the peak and waveLength in nm.
 */
public class PowerSetting {
    @c_2("waveLength")
    private int waveLength;

    @c_2("dbm")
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
