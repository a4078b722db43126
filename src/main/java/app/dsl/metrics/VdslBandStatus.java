/*
 * Builds one row per VDSL band from the band status, attenuation, SNR margin and TX power entries
 * of a parsed section, pairing their whitespace-separated tokens by position. Without a band
 * status entry it returns eight empty bands, U0 to U4 then D1 to D3.
 */
package app.dsl.metrics;

import java.util.List;
import java.util.Map;

public class VdslBandStatus extends BaseDslParser {

    public VdslBandStatus(List<Map<String, Object>> errors) {
        super(errors);
    }

    @Override
    public boolean parse(String section, List<String> contentList) {
        lines = contentList;
        values = parseSection(section, lines);
        rows.clear();

        BandInfoItem bandItem = new BandInfoItem(values);
        String BandInfoBand = "VDSL Band Status";
        String BandInfoAttn = "Line Attenuation(dB)";
        String BandInfoSnr = "SNR Margin(dB)";
        String BandInfoPwr = "TX Power(dBm)";
        boolean state = values.containsKey(BandInfoBand);
        // Without band status, fill in empty upstream and downstream bands
        if (!state) {
            for (int i = 0; i < 5; ++i) {
                rows.add(bandItem.toEmptyBandMap("U" + i));
            }
            for (int i = 1; i < 4; ++i) {
                rows.add(bandItem.toEmptyBandMap("D" + i));
            }
            return true;
        }

        String bandStatus = (String) bandItem.getValue(BandInfoBand);
        String lineAttn = (String) bandItem.getValue(BandInfoAttn);
        String SnrMargin = (String) bandItem.getValue(BandInfoSnr);
        String TxPwr = (String) bandItem.getValue(BandInfoPwr);
        // Turning whitespace runs into colons lets one split handle both separators, so "U0  U1
        // D1" becomes three tokens. Leading whitespace would add an empty first token.
        bandStatus = bandStatus.replaceAll("\\s+", ":");
        SnrMargin = SnrMargin.replaceAll("\\s+", ":");
        lineAttn = lineAttn.replaceAll("\\s+", ":");
        TxPwr = TxPwr.replaceAll("\\s+", ":");
        String BandStatus[] = bandStatus.split(":");
        String SnrMarginArr[] = SnrMargin.split(":");
        String LineAttn[] = lineAttn.split(":");
        String TxPwrs[] = TxPwr.split(":");
        // The band list sets the count, so the other three lists need at least as many tokens or
        // indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0, len = BandStatus.length; i < len; ++i) {
            rows.add(bandItem.toBandMap(BandStatus[i], LineAttn[i], SnrMarginArr[i], TxPwrs[i]));
        }

        return rows.size() > 0;
    }
}
