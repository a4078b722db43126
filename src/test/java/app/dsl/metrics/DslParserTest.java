package app.dsl.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
