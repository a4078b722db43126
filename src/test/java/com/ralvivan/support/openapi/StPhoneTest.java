package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.LocalServerSocket;

import app.device.system.SystemOper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Handheld;
import standin.TelephonePeer;

/** The telephone module through the SDK's StPhone, against the module stand-in on the handheld's telephone port. */
@RunWith(RobolectricTestRunner.class)
public class StPhoneTest {

    private static boolean telephonePowered() {
        try {
            new LocalServerSocket("MockMutexByLsc.FunctionPowerStatementFlag.Telephone").close();
            return false;
        } catch (IOException held) {
            return true;
        }
    }

    @Test
    public void goesOffHookDialsHearsTheRingAndPowersOff() throws Exception {
        Handheld.boot("ST-P008");
        TelephonePeer module = new TelephonePeer();
        module.attach(SystemOper.getInstance().telephoneSerialPortPath());
        StPhone phone = new StPhone(RuntimeEnvironment.getApplication());
        assertTrue(phone.initPhone());
        assertTrue(module.phoneMode);
        assertTrue(telephonePowered());

        assertTrue(phone.dial(StPhone.KEY_OFF_HOOK));
        assertTrue(module.offHook);
        for (int key : new int[]{StPhone.KEY_1, StPhone.KEY_0, StPhone.KEY_8, StPhone.KEY_STAR, StPhone.KEY_POUND}) {
            assertTrue(phone.dial(key));
        }
        assertEquals("108*#", module.dialled.toString());
        assertFalse(phone.dial(StPhone.KEY_ON_HOOK + 7)); // no such key
        assertTrue(phone.dial(StPhone.KEY_ON_HOOK));
        assertFalse(module.offHook);

        BlockingQueue<Integer> ring = new LinkedBlockingQueue<>();
        phone.setRingListener(ring::add);
        module.ring(true);
        assertEquals(1, (int) ring.poll(20, TimeUnit.SECONDS));
        module.ring(false);
        assertEquals(0, (int) ring.poll(20, TimeUnit.SECONDS));

        phone.unInitPhone();
        assertFalse(module.phoneMode);
        assertFalse(telephonePowered());
    }
}
