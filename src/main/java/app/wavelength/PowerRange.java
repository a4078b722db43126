/*
 * Two measurement ranges, each with a lower and an upper bound; PowerReading raises converted
 * values to the lower bound.
 */
package app.wavelength;

public enum PowerRange {
    Min70(-70, 3), Min50(-50, 26);

    private final int min;
    private final int max;

    PowerRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }
}
