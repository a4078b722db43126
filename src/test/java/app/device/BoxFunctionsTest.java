package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bluetooth.BluetoothChannel;

import com.ralvivan.support.openapi.BarCodeScanApi;
import com.ralvivan.support.openapi.HeCheckApi;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.openapi.QingCheckApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.BoxOnBluetooth;
import standin.TestBoxPeer;

/** The Bluetooth test box's functions, each from its manager, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoxFunctionsTest {
    private TestBoxPeer box;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void connectTheBox() throws Exception {
        box = BoxOnBluetooth.connect();
    }

    @After
    public void disconnect() {
        BluetoothChannel.resetReadState();
        BoxOnBluetooth.disconnect();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Object next() throws InterruptedException {
        return events.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void cableMatcherPowersOnAndOff() throws Exception {
        MatchCableManager cable = new MatchCableManager();
        cable.init();
        cable.turnCableOn();
        await(() -> box.cable);
        cable.turnCableOff();
        await(() -> !box.cable);
    }

    @Test
    public void lookForToneOnAndOffIsConfirmed() throws Exception {
        LookForManager lookFor = new LookForManager();
        assertTrue(lookFor.turnLookForOn());
        assertTrue(box.lookFor);
        assertTrue(lookFor.turnLookForOff());
        assertFalse(box.lookFor);
    }

    @Test
    public void redLightPowersOnAndOff() throws Exception {
        RedLightManager redLight = new RedLightManager();
        redLight.init();
        redLight.turnRedLightOn();
        await(() -> box.redLight);
        redLight.turnRedLightOff();
        await(() -> !box.redLight);
    }

    @Test
    public void flashLightPowersOnAndOff() throws Exception {
        FlashLightManager flashLight = new FlashLightManager();
        flashLight.init();
        flashLight.turnFlashLightOn();
        await(() -> box.flashLight);
        flashLight.turnFlashLightOff();
        await(() -> !box.flashLight);
    }

    @Test
    public void heCheckPowersOnReadsTheOnusAndAcknowledges() throws Exception {
        HeCheckManager he = new HeCheckManager();
        he.powerOnHeCheck(new HeCheckApi.HeCheckResultCallback() {
            public void onRevState(int state, String message) { events.add(state); }
            public void onRevHeChececkState(List<HeCheckApi.HeCheckInfoBean> infos) { events.add(infos); }
        });
        assertEquals(0xA1, next());
        he.startHeCheck();
        List<?> onus = (List<?>) next();
        HeCheckApi.HeCheckInfoBean onu = (HeCheckApi.HeCheckInfoBean) onus.get(0);
        assertEquals(1, onus.size());
        assertEquals("GPON", onu.pon);
        assertEquals("ZTEG1A2B3C4D", onu.sn);
        assertEquals("0123456789", onu.pwd1);
        assertEquals("loid-000000000000000001", onu.loid.trim());
        assertEquals("-21.35", onu.opm1);
        await(() -> box.acknowledged.contains("He"));
        he.powerOffHeCheck();
        assertEquals(0xA3, next());
    }

    @Test
    public void qingCheckReportsItsResultAndIsAcknowledged() throws Exception {
        QingCheckManager qing = new QingCheckManager();
        qing.powerOnQingCheck(new QingCheckApi.QingCheckResultCallback() {
            public void onRevState(int state, String message) { events.add(state); }
            public void onRevQingChececkState(int state) { events.add("result " + state); }
        });
        assertEquals(161, next());
        box.qingResult = 3;
        assertTrue(qing.startQingCheck());
        assertEquals(165, next());
        assertEquals("result 3", next());
        await(() -> box.acknowledged.contains("Qing"));
        qing.powerOffQingCheck();
        assertEquals(163, next());
    }

    @Test
    public void ponMeterReadsUntilStoppedAndRefusesAWavelengthItLacks() throws Exception {
        PonManager pon = new PonManager();
        pon.init();
        PonTestOpenApi.OpticalPowerResultCallback callback = new PonTestOpenApi.OpticalPowerResultCallback() {
            public void onRevState(int state, String message) { events.add(state); }
            public void onRevOpticalPowerValue(PonTestOpenApi.PonValueBean value) { events.add(value); }
        };
        pon.startPonTest(PonTestOpenApi.OpticalParamWaveLength.waveLength_1550, callback);
        Object event;
        do {
            event = next();
        } while (event instanceof Integer);
        PonTestOpenApi.PonValueBean reading = (PonTestOpenApi.PonValueBean) event;
        assertEquals("1550", reading.wavelength);
        assertEquals("-18.52", reading.dbmValue);
        assertEquals("14.06", reading.fwValue);
        assertEquals("uW", reading.fwUnit);
        pon.stopPonTest();
        do {
            event = next();
        } while (!Integer.valueOf(76).equals(event));
        assertEquals(-1, box.ponWaveLength);

        events.clear();
        pon.startPonTest(PonTestOpenApi.OpticalParamWaveLength.waveLength_850, callback);
        assertEquals(75, next());
        assertEquals(226, next());
    }

    @Test
    public void barCodeIsReadOnTriggerAndStreamedWhileRunning() throws Exception {
        BarCodeManager scanner = new BarCodeManager(new BarCodeScanApi.BarCodeVarlueCallback() {
            public void onRevBarCodePowerState(int function, boolean state) { events.add(state); }
            public void onRevBarCodeValue(String value) { events.add(value); }
        });
        assertTrue(scanner.start());
        assertEquals("6901234567892", scanner.readResponse());
        assertTrue(scanner.startContinuousRead());
        box.scan("9787111213829");
        assertEquals("9787111213829", next());
        assertTrue(scanner.powerOff());
        assertFalse(box.barCodePower);
    }

    @Test
    public void heartbeatRepeatsWhileTheBoxAnswers() throws Exception {
        HeartBeatManager heartbeat = new HeartBeatManager();
        heartbeat.setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> box.heartbeats == 1);
        for (int i = 0; i < 2000 && box.heartbeats < 2; i++) {
            Thread.sleep(10); // the answer schedules the next beat a minute later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        assertTrue(box.heartbeats >= 2);
        heartbeat.setEnabled(false);
    }
}
