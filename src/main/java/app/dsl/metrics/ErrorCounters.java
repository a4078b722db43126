/*
 * Builds eleven error-counter rows from a parsed section, one per counter object held in a field.
 * With no content lines, every row is a placeholder from toNameMap. Otherwise each counter's
 * toMetricMap reads its up and down values from the shared values map. Rows are cleared and
 * rebuilt on every parse.
 */
package app.dsl.metrics;

import java.util.List;
import java.util.Map;

public class ErrorCounters extends BaseDslParser {
    private CrcMetric crc = new CrcMetric();
    private FecMetric fec = new FecMetric();
    private HecMetric hec = new HecMetric();
    private NcdItem ncd = new NcdItem();
    private OcdItem ocd = new OcdItem();
    private SfErrItem sfErr = new SfErrItem();
    private InpMetric inp = new InpMetric();
    private UasItem uas = new UasItem();
    private EsMetric es = new EsMetric();
    private LcdItem lcd = new LcdItem();
    private LofItem lof = new LofItem();
    private LosItem los = new LosItem();
    private SesItem ses = new SesItem();

    public ErrorCounters(List<Map<String, Object>> errors) {
        super(errors);
    }

    /**
     * The order here is crc, hec, fec, ocd, inp, es, ses, uas, los, lof, lcd. The live branch
     * places uas before es and ends with lcd, los, lof, so row positions differ between the two
     * cases.
     */
    private void loadDefaults() {
        rows.clear();
        rows.add(crc.toNameMap());
        rows.add(hec.toNameMap());
        rows.add(fec.toNameMap());
        rows.add(ocd.toNameMap());
        rows.add(inp.toNameMap());
        rows.add(es.toNameMap());
        rows.add(ses.toNameMap());
        rows.add(uas.toNameMap());
        rows.add(los.toNameMap());
        rows.add(lof.toNameMap());
        rows.add(lcd.toNameMap());
    }
    @Override
    public boolean parse(String section, List<String> contentList) {
        lines = contentList;
        values = parseSection(section, lines);
        rows.clear();
        if (lines == null) {
            loadDefaults();
        } else {
            // Each counter keeps a reference to values after this call.
            rows.add(crc.toMetricMap(values));
            rows.add(hec.toMetricMap(values));
            rows.add(fec.toMetricMap(values));
            rows.add(ocd.toMetricMap(values));

            rows.add(inp.toMetricMap(values));

            rows.add(uas.toMetricMap(values));
            rows.add(es.toMetricMap(values));
            rows.add(ses.toMetricMap(values));
            rows.add(lcd.toMetricMap(values));
            rows.add(los.toMetricMap(values));
            rows.add(lof.toMetricMap(values));
        }
        return rows.size() > 0;
    }
}
