package app.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import app.gather.GatherProxy.Report;
import app.gather.GatherProxy.Report.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Usage reports go from GatherProxy over a local socket to the statistics service (GatherStub's server). */
@RunWith(RobolectricTestRunner.class)
public class GatherProxyTest {

    /** An LC packet: preamble, kind 0, length, payload, check bytes (low 16 bits of the payload's hash), trailer. */
    private static byte[] packet(String json, boolean goodCheck) throws Exception {
        byte[] payload = json.getBytes();
        int check = goodCheck ? Arrays.hashCode(payload) : Arrays.hashCode(payload) + 1;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(new byte[]{1, 3, 7, 15, 31, 63, 127, -1, 0, 0, 0, 0, (byte) payload.length, 0, 0, 0});
        packet.write(payload);
        packet.write(new byte[]{(byte) check, (byte) (check >> 8), -1, 127, 63, 31, 15, 7, 3, 1});
        return packet.toByteArray();
    }

    @Test
    public void reportsReachTheStatisticsServiceAndPacketsWithABadCheckAreDropped() throws Exception {
        final LinkedBlockingQueue<Report> reports = new LinkedBlockingQueue<>();
        GatherStub service = GatherStub.getInstance(new GatherStub.ReportListener() {
            @Override
            public void onReport(Report report) {
                reports.add(report);
            }
        });
        assertNotNull(service);

        LocalSocket other = new LocalSocket();
        other.connect(new LocalSocketAddress("com.ralvivan.lc.services.FunctionStatistic"));
        other.getOutputStream().write(packet("{\"Key4Version\":2,\"Key4Function\":\"F_Fsm\","
                + "\"Key4Operation\":\"O_Init\",\"Key4Time\":1,\"Key4Value\":\"\"}", false));
        other.getOutputStream().write(packet("{\"Key4Version\":2,\"Key4Function\":\"F_Lookfor\","
                + "\"Key4Operation\":\"O_Stop\",\"Key4Time\":2,\"Key4Value\":\"\"}", true));
        GatherProxy.getInstance().reportDmmInit();
        GatherProxy.getInstance().reportPonGetValue("-12.5");

        EnumSet<FunctionType> seen = EnumSet.noneOf(FunctionType.class);
        while (!seen.containsAll(EnumSet.of(FunctionType.Dmm, FunctionType.Pon, FunctionType.Lookfor))) {
            Report report = reports.poll(20, TimeUnit.SECONDS);
            assertNotNull("reports so far: " + seen, report);
            seen.add(report.getFunction());
            if (report.getFunction() == FunctionType.Pon) {
                assertEquals("-12.5", report.getValue());
            }
        }
        assertFalse(seen.contains(FunctionType.Fsm)); // it came before F_Lookfor on its link
        other.close(); // the service stays, as on a handheld: a report sent to a stopped one would be lost
    }
}
