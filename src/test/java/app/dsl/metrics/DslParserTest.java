package app.dsl.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dsl.stats.VcListParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DslParserTest {

    @Test
    public void operStatusReadsShowtimeAndStandard() {
        List<Map<String, Object>> rows = new ArrayList<>();
        OperStatusParser parser = new OperStatusParser(rows);
        assertFalse(parser.isShowtime());

        assertTrue(parser.parse("info", Arrays.asList("Status: Showtime", "Mode:   VDSL2 Annex B")));

        assertTrue(parser.isShowtime());
        assertEquals(1, rows.size());
        assertEquals("Showtime", rows.get(0).get("Oper_Status").toString().trim());
        assertEquals("VDSL2 Annex B", rows.get(0).get("Conn_Standard").toString().trim());
    }

    @Test
    public void vcListReadsInterfaceNameLinesOfThirtyCharacters() {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            lines.add(String.format("LowIf           : atm-0       VPI      : %-12sVCI      : %d", "8", 32 + i));
            lines.add(String.format("VC IfName       : %-12s", "aal5-" + i));
        }

        assertTrue(new VcListParser(rows).parseLines(lines));

        assertEquals(6, rows.size());
        assertEquals("aal5-0", rows.get(0).get("name"));
        assertEquals("8", rows.get(0).get("VPI"));
        assertEquals("32", rows.get(0).get("VCI"));
    }

    @Test
    public void errorCountersReadTheParsedColumns() {
        List<Map<String, Object>> rows = new ArrayList<>();
        ErrorCounters parser = new ErrorCounters(rows);

        parser.parse("BROADCOM_COMM_DSL_ERR", Arrays.asList("CRC:          12          3", "OCD:          7          2"));

        assertEquals("NameVl_CRC", rows.get(0).get("phy_name"));
        assertEquals("12", rows.get(0).get("phy_down"));
        assertEquals("3", rows.get(0).get("phy_up"));
        assertEquals("NameVl_OCD", rows.get(3).get("phy_name"));
        assertEquals("7", rows.get(3).get("phy_down"));
        assertEquals("2", rows.get(3).get("phy_up"));
    }
}
