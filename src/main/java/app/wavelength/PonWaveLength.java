/*
 * Maps among nanometre values, small numeric ids and the StPonTest.WaveLength values of the test
 * library. Each constant stores its nm value and id. fromId, fromNm and fromWaveLength look
 * constants up, and toWaveLength converts back. WL14901577nm stores 14901577 as its nm value, so
 * fromNm finds it only for that exact number.
 */
package app.wavelength;

import com.ralvivan.support.openapi.StPonTest;

public enum PonWaveLength {
    WL850nm(850, (byte) 0),
    WL1300nm(1300, (byte) 1),
    WL1310nm(1310, (byte) 2),
    WL1490nm(1490, (byte) 3),
    WL1550nm(1550, (byte) 4),
    WL1577nm(1577, (byte) 5),
    WL1625nm(1625, (byte) 6),
    WL1270nm(1270, (byte) 7),
    WL14901577nm(14901577, (byte) 10),
    ;
    private int mWaveLenthByNm;

    private int id;
    /**
     * Each constant passes a byte, which widens to this int parameter. Ids run 0 to 7 and then 10,
     * skipping 8 and 9.
     */
    PonWaveLength(int waveLenthByNm, int id) {

        mWaveLenthByNm = waveLenthByNm;
        this.id = id;
    }

    /**
     * Accepts only the nine stored ids. Any other byte, such as 8 or -1, throws
     * IllegalArgumentException.
     */
    public static PonWaveLength fromId(byte id) {
        switch (id) {

            case 0:
                return PonWaveLength.WL850nm;
            case 1:
                return PonWaveLength.WL1300nm;
            case 2:
                return PonWaveLength.WL1310nm;
            case 3:
                return PonWaveLength.WL1490nm;
            case 4:
                return PonWaveLength.WL1550nm;
            case 5:
                return PonWaveLength.WL1577nm;
            case 6:
                return PonWaveLength.WL1625nm;
            case 7:
                return PonWaveLength.WL1270nm;
            case 10:
                return PonWaveLength.WL14901577nm;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * A null argument throws NullPointerException at the switch. A library value not listed here
     * throws IllegalArgumentException.
     */
    public static PonWaveLength fromWaveLength(StPonTest.WaveLength waveLength) {
        switch (waveLength) {
            case WL850nm:
                return PonWaveLength.WL850nm;
            case WL1300nm:
                return PonWaveLength.WL1300nm;
            case WL1310nm:
                return PonWaveLength.WL1310nm;
            case WL1490nm:
                return PonWaveLength.WL1490nm;
            case WL1550nm:
                return PonWaveLength.WL1550nm;
            case WL1577nm:
                return PonWaveLength.WL1577nm;
            case WL1625nm:
                return PonWaveLength.WL1625nm;
            case WL1270nm:
                return PonWaveLength.WL1270nm;
            case WL14901577nm:
                return PonWaveLength.WL14901577nm;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Unlike the other lookups, an unknown value returns null rather than throwing, so callers
     * must check for it. For example, fromNm(1490) gives WL1490nm and fromNm(1480) gives null.
     */
    public static PonWaveLength fromNm(int wavelength) {
        // The order differs from the declaration order, but all nm values are distinct, so at most
        // one constant can match.
        PonWaveLength[] list = new PonWaveLength[]{WL850nm, WL1300nm, WL1310nm, WL1490nm, WL1550nm, WL1625nm, WL1577nm, WL1270nm, WL14901577nm};
        for (int i = 0; i < list.length; i++) {
            if (list[i].getWaveLenthByNm() == wavelength) {
                return list[i];
            }
        }
        return null;
    }

    public StPonTest.WaveLength toWaveLength() {
        switch (this) {
            case WL850nm:
                return StPonTest.WaveLength.WL850nm;
            case WL1300nm:
                return StPonTest.WaveLength.WL1300nm;
            case WL1310nm:
                return StPonTest.WaveLength.WL1310nm;
            case WL1490nm:
                return StPonTest.WaveLength.WL1490nm;
            case WL1550nm:
                return StPonTest.WaveLength.WL1550nm;
            case WL1625nm:
                return StPonTest.WaveLength.WL1625nm;
            case WL1577nm:
                return StPonTest.WaveLength.WL1577nm;
            case WL1270nm:
                return StPonTest.WaveLength.WL1270nm;
            case WL14901577nm:
                return StPonTest.WaveLength.WL14901577nm;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Returned as an int, while fromId takes a byte. Casting back keeps the value, because every
     * id lies between 0 and 10.
     */
    public int getId() {
        return id;
    }

    public int getWaveLenthByNm() {
        return mWaveLenthByNm;
    }
}
