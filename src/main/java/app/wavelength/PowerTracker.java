/*
 * Keeps one shared PowerSetting with the highest dBm seen at the current wavelength; reset must
 * run before update, since update reads state.
 */
package app.wavelength;

public class PowerTracker {
    public static PowerSetting state;

    /**
     * Starts tracking at 1490 nm with -70 dBm as the baseline that any reading must exceed.
     */
    public static void reset() {
        state = new PowerSetting();
        state.setWaveLength(PonWaveLength.WL1490nm.getWaveLenthByNm());
        state.setDbm(-70d);
    }

    // 波长变化时重置，之后只保留最大的光功率值
    public static void update(int waveLength, float dbm) {
        if (waveLength != state.getWaveLength()) {
            state.setWaveLength(waveLength);
            state.setDbm(-70d);
        }
        if (state.getDbm() < dbm) {
            state.setDbm((double) dbm);
        }
    }
}
