/*
 * Turns a text report of per-bin values into one map per bin, holding the bin number under "name",
 * a frequency string under "Frequnce" and a value string under "Value". parse finds an upstream
 * header and reads at most two rows after it. It then finds a downstream header and reads rows
 * from three lines below it until a line lacks "=". The caller's list is cleared, filled and kept
 * for getBins.
 */
package app.dsl.stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

 class BinParser {
    protected List<String> lines;
    protected Map<String, Object> header;
    protected List<Map<String, Object>> bins;

    /**
     * Returns the list from the last parse call whose arguments were both non-null, the same
     * object rather than a copy; it is null before any such call.
     */
    public List<Map<String, Object>> getBins() {
        return this.bins;
    }

    /**
     * Returns true for a null argument, after clearing bins if bins is non-null, and also after a
     * full parse. Returns false at the first malformed row, leaving the bins added so far in the
     * list.
     */
    public boolean parse(List<String> lines, List<Map<String, Object>> bins) {
        if (lines != null && bins != null) {
            this.lines = lines;
            this.bins = bins;
            bins.clear();
            int up = 0;
            int prev = -1;

            // without an upstream header the last line is taken as its position
            while (true) {
                if (up >= this.lines.size()) {
                    up = prev;
                    break;
                }
                String str = this.lines.get(up);
                if (str.contains("Upstream Bits Per Bin:")) {
                    break;
                }
                prev = up;
                ++up;
            }

            int i = up + 1;
            int idx = -1;

            for(int pos = i; pos < this.lines.size(); ++pos) {
                String str = this.lines.get(pos);
                if (str.contains("Downstream Bits Per Bin:")) {
                    idx = pos;
                    break;
                }

                idx = pos;
            }

            if (idx != this.lines.size() && up != this.lines.size()) {
                int secondRow = up + 2;
                int lastRow;
                if (secondRow >= this.lines.size()) {
                    lastRow = this.lines.size() - 1;
                } else {
                    lastRow = secondRow;
                }

                // upstream rows: at most two lines after the header
                for(; i <= lastRow; ++i) {
                    // j is 0 for the first row and 1 for the second, so 16-value rows fill indices
                    // 0–15 and 16–31.
                    int j = i - up - 1;
                    // A row must split into exactly two parts on "=", with at least 16 tokens on
                    // the right. Extra tokens are kept, and their indices reach into the next
                    // row's range: a 17th token in row 0 gets index 16.
                    String[] items = (this.lines.get(i)).split("=");
                    if (items.length != 2) {
                        return false;
                    }

                    String[] values = items[1].trim().split("\\s+");
                    if (values.length < 16) {
                        return false;
                    }

                    for(int k = 0; k < values.length; ++k) {
                        float binIndex = (float)(j * 16 + k);
                        Map<String, Object> item = new HashMap();
                        item.put("name", String.valueOf((int)binIndex));
                        // Index 19 gives 19 × 4.3125 = 81.9375, stored as "81.9".
                        item.put("Frequnce", String.format("%.1f", binIndex * 4.3125F));
                        String value = null;

                        try {
                            // Hex is tried first, so "a" becomes 10. A hex reading above 15 is
                            // redone as decimal and capped at 15: "12" (hex 18) becomes 12 and
                            // "20" becomes 15. "1f" is not decimal, so it throws and, like any
                            // non-numeric token, is stored raw.
                            Long intValue = Long.parseLong(values[k], 16);
                            if (intValue == null || intValue > 15L) {
                                intValue = Long.parseLong(values[k], 10);
                                if (intValue == null) {
                                    intValue = 15L;
                                } else if (intValue > 15L) {
                                    intValue = 15L;
                                }
                            }

                            value = String.valueOf(intValue);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            value = values[k];
                        }

                        item.put("Value", value);
                        this.bins.add(item);
                    }
                }

                // downstream rows start three lines after their header
                int first = idx + 3;

                for(int row = first; row < this.lines.size(); ++row) {
                    // Downstream numbering follows the upstream bins: the first row here has j = 2
                    // (indices 32–47), and the next has j = 3, whose index 48 gives "207.0".
                    int j = row - first + 2;
                    String str = this.lines.get(row);
                    if (!str.contains("=")) {
                        break;
                    }

                    String[] items = str.split("=");
                    if (items.length != 2) {
                        return false;
                    }

                    String[] values = items[1].trim().split("\\s+");
                    if (values.length < 16) {
                        return false;
                    }

                    for(int k = 0; k < values.length; ++k) {
                        float binIndex = (float)(j * 16 + k);
                        Map<String, Object> item = new HashMap();
                        item.put("name", String.valueOf((int)binIndex));
                        item.put("Frequnce", String.format("%.1f", binIndex * 4.3125F));
                        String value = null;

                        try {
                            Long intValue = Long.parseLong(values[k], 16);
                            if (intValue == null || intValue > 15L) {
                                intValue = Long.parseLong(values[k], 10);
                                if (intValue == null) {
                                    intValue = 15L;
                                } else if (intValue > 15L) {
                                    intValue = 15L;
                                }
                            }

                            value = String.valueOf(intValue);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            value = values[k];
                        }

                        item.put("Value", value);
                        this.bins.add(item);
                    }
                }

                return true;
            }
        } else {
            if (bins != null) {
                bins.clear();
            }

            return true;
        }

        return false;
    }
}
