/*
 * Builds the error-counter rows CRC, HEC, FEC, OCD and INP, in that order. load parses the lines
 * and lets each counter item read its own up and down labels from the shared map. A null line list
 * instead yields the same five rows from toMap with defaultValue "0".
 */
package broadcom.phy;

import java.util.List;
import java.util.Map;

public class ErrorCountersTable extends DslStatsTable {
    private CrcItem crcItem;
    private FecItem fecItem;
    private HecItem hecItem;
    private InpItem inpItem;
    private NcdItem ncdItem;
    private OcdItem ocdItem;
    private SfErrItem sfErrItem;

    public ErrorCountersTable(List<Map<String, Object>> rows) {
        super(rows);
        this.crcItem = new CrcItem();
        this.fecItem = new FecItem();
        this.hecItem = new HecItem();
        this.ncdItem = new NcdItem();
        this.ocdItem = new OcdItem();
        this.sfErrItem = new SfErrItem();
        this.inpItem = new InpItem();
    }

    private void addDefaultRows() {
        this.rows.clear();
        this.rows.add(this.crcItem.toMap());
        this.rows.add(this.hecItem.toMap());
        this.rows.add(this.fecItem.toMap());
        this.rows.add(this.ocdItem.toMap());
        this.rows.add(this.inpItem.toMap());
    }

    @Override
    public boolean load(List<String> result) {
        this.lines = result;
        this.values = parseAll(result);
        this.rows.clear();
        // An empty list still takes the normal path, where every absent label reads as "0". The
        // resulting values match the default rows.
        if (result == null) {
            addDefaultRows();
            return true;
        }
        this.rows.add(this.crcItem.loadFrom(this.values));
        this.rows.add(this.hecItem.loadFrom(this.values));
        this.rows.add(this.fecItem.loadFrom(this.values));
        this.rows.add(this.ocdItem.loadFrom(this.values));
        this.rows.add(this.inpItem.loadFrom(this.values));
        // Always true here, since five rows were just added.
        return this.rows.size() > 0;
    }
}
