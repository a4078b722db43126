/*
 * Turns a parsed section into sixteen rows, one per fixed name from G.Dmt to 30a, through a
 * KeyValueMapper wrapping the section's values. With no content lines it uses toKeyValue,
 * otherwise toKeyValueEntry. Both branches cover the same names in the same order, so row
 * positions match. parse returns true in both cases.
 */
package app.dsl.metrics;

import java.util.List;
import java.util.Map;

public class ProfileList extends BaseDslParser {
    public ProfileList(List<Map<String, Object>> errors) {
        super(errors);
    }
    
    @Override
    public boolean parse(String section, List<String> contentList) {
        lines = contentList;
        values = parseSection(section, lines);
        // Clearing first keeps rows from a previous parse out of the result.
        rows.clear();

        // The mapper is built from this parse's values, so it is rebuilt on every call.
        KeyValueMapper profileItem = new KeyValueMapper(values);
        if (lines == null) {
            rows.add(profileItem.toKeyValue("G.Dmt"));
            rows.add(profileItem.toKeyValue("G.lite"));
            rows.add(profileItem.toKeyValue("T1.413"));
            rows.add(profileItem.toKeyValue("ADSL2"));
            rows.add(profileItem.toKeyValue("AnnexL"));
            rows.add(profileItem.toKeyValue("ADSL2+"));
            rows.add(profileItem.toKeyValue("AnnexM"));
            rows.add(profileItem.toKeyValue("VDSL2"));
            rows.add(profileItem.toKeyValue("8a"));
            rows.add(profileItem.toKeyValue("8b"));
            rows.add(profileItem.toKeyValue("8c"));
            rows.add(profileItem.toKeyValue("8d"));
            rows.add(profileItem.toKeyValue("12a"));
            rows.add(profileItem.toKeyValue("12b"));
            rows.add(profileItem.toKeyValue("17a"));
            rows.add(profileItem.toKeyValue("30a"));
            return true;
        }

        // Adding or reordering a name here needs the same change in the list above to keep both
        // row layouts aligned.
        rows.add(profileItem.toKeyValueEntry("G.Dmt"));
        rows.add(profileItem.toKeyValueEntry("G.lite"));
        rows.add(profileItem.toKeyValueEntry("T1.413"));
        rows.add(profileItem.toKeyValueEntry("ADSL2"));
        rows.add(profileItem.toKeyValueEntry("AnnexL"));
        rows.add(profileItem.toKeyValueEntry("ADSL2+"));
        rows.add(profileItem.toKeyValueEntry("AnnexM"));
        rows.add(profileItem.toKeyValueEntry("VDSL2"));
        rows.add(profileItem.toKeyValueEntry("8a"));
        rows.add(profileItem.toKeyValueEntry("8b"));
        rows.add(profileItem.toKeyValueEntry("8c"));
        rows.add(profileItem.toKeyValueEntry("8d"));
        rows.add(profileItem.toKeyValueEntry("12a"));
        rows.add(profileItem.toKeyValueEntry("12b"));
        rows.add(profileItem.toKeyValueEntry("17a"));
        rows.add(profileItem.toKeyValueEntry("30a"));

        return rows.size() > 0;
    }
}
