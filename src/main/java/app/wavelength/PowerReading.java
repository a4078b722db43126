/*
 * Converts one dBm reading into a displayable power value and unit, applying the lower limit of
 * the range while keeping the raw dBm unchanged.
 */
package app.wavelength;

public class PowerReading {
    private final PonWaveLength wave;
    private final double dbm;
    private final double value;
    private final String unit;

    public PowerReading(PowerRange range, PonWaveLength wave, double dbm) {
        this.wave = wave;
        this.dbm = dbm;
        // dBm 换算为 nW，并按量程下限截取
        double tmp = Math.pow(10, dbm * 0.1) * 1000 * 1000;
        // The floors are 10 nW, which equals -50 dBm, and 0.1 nW, which equals -70 dBm. For
        // example, -60 dBm under Min50 gives 1 nW, raised to 10. A null range applies no floor.
        if (range == PowerRange.Min50 && (tmp < 10)) {
            tmp = 10;
        } else if (range == PowerRange.Min70 && (tmp < 1 * 0.1d)) {
            tmp = 1 * 0.1d;
        }
        String unit;
        // Picks the unit by magnitude: 1000 nW falls in the second branch and becomes 1.0 uW.
        if (tmp < 1000) {
            this.value = tmp;
            unit = "nW";
        } else if (tmp >= 1000 && tmp < 1000 * 1000) {
            this.value = tmp / 1000;
            unit = "uW";
        } else {
            this.value = tmp / (1000 * 1000);
            unit = "mW";
        }
        this.unit = unit;
    }

    public double getDbm() {
        return dbm;
    }

    public String getUnit() {
        return unit;
    }

    public double getValue() {
        return value;
    }

    public PonWaveLength getWave() {
        return wave;
    }
}
