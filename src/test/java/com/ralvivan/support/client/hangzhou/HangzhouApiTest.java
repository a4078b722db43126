package com.ralvivan.support.client.hangzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.openapi.BandwidthMeterKit;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetMnger;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Handheld;

/**
 * The Hangzhou SDK's jobs on the handheld stand-in: the HTTP bandwidth meter (DHCP first, then 20
 * download threads against a local HTTP server) and the ping of a LAN host from the address beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class HangzhouApiTest {

    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    private final IHandlerLikeNotify notify = new IHandlerLikeNotify() {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            events.add(new Object[] {what + " " + arg1 + " " + arg2, obj});
        }
    };

    /** The object of the next event that starts with prefix; the ones before it are passed over. */
    private Object next(String prefix) throws InterruptedException {
        for (Object[] event; (event = events.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (((String) event[0]).startsWith(prefix)) {
                return event[1];
            }
        }
        throw new AssertionError("no '" + prefix + "' event");
    }

    @Test
    public void bandwidthMeterDownloadsOnceTheLeaseIsThere() throws Exception {
        Handheld.boot("ST-4");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = new byte[256 * 1024];
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/file";
            assertFalse(BandwidthMeterAPI.START(new BMOptions(url, 5, false, "", ""), notify)); // 6 to 20 s
            assertTrue(BandwidthMeterAPI.START(new BMOptions(url, 6, false, "", ""), notify));
            next("163 0");
            assertEquals("192.168.1.100", StNetMnger.getNCardProp().getIP());
            next("170 1 2"); // the server answered: the workers start
            BandwidthMeterKit meter = (BandwidthMeterKit) next("170 3 2"); // each worker read its file
            assertTrue(meter.getAverage() > 0);
            assertTrue(meter.getMaximum() >= meter.getAverage());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void pingOfALanHostFromTheAddressBesideIt() throws Exception {
        Handheld.boot("ST-4");
        assertFalse(NetLayerAPI.PING("lan-host", notify));
        NetLayerAPI.SET_PING_PARAMS(1, 56);
        // this machine's loopback net stands for the LAN; above .200 the handheld takes the address below
        assertTrue(NetLayerAPI.PING("127.0.0.254", "255.0.0.0", notify));
        StringBuilder lines = new StringBuilder();
        for (Object line; (line = next("165 85")) != null; ) { // each line of ping's output, then the end
            lines.append(line).append('\n');
        }
        assertTrue(lines.toString(), lines.toString().contains("bytes from 127.0.0.254"));
        next("165 0 0");
        assertEquals("127.0.0.253", StNetMnger.getNCardProp().getIP());
        assertEquals("127.0.0.254", StNetMnger.getNCardProp().getGateway());
    }
}
