package com.ralvivan.speedtest.activities.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.device.system.SystemOper;
import app.gather.GatherProxy;
import app.gather.GatherStub;
import standin.Handheld;
import standin.OnuPeer;
import standin.OnuShellC;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ONU form on the handheld (ST327, its ONU module served by the TypeC stand-in on the LAN port's
 * telnet), with OnuService hosting its dialogs: provisioning a GPON ONU with a LOID and an EPON ONU
 * without, leaving the form, the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Onu shell;
    private OnuPeer onu;
    private ActivityController<SettingActivity> form;
    private ServiceController<OnuService> service;

    @Test
    public void gponProvisioningOpensTheSpeedTestWhoseReturnReleasesTheOnu() throws Exception {
        open(new Onu("1"));
        fill("user01", "pw01", "41", "loid0001", "loidpw");
        form.get().findViewById(R.id.button).performClick();
        AlertDialog result = result();
        assertEquals(app.getString(R.string.onu_ready), shadowOf(result).getMessage().toString());
        // power and start, optical link, LOID, zero-config, TR-069 WAN, PPPoE WAN
        assertEquals(6, progressSteps());
        IConfigure onu = ONUHelper.getInstance(app).getConfigure();
        assertEquals("loid0001", onu.getLoidAuthInfo().getLoid());
        Wan internet = internetWan(onu);
        assertEquals(Wan.NetModel.PPPOE, internet.getNetModel());
        assertEquals("user01", internet.getPppoe().getUser());
        assertEquals(41, internet.getVlanID());
        assertEquals("1", shell.mode()); // a GPON ONU was asked for: no switch

        ShadowActivity.IntentForResult speedTest = confirm(result);
        assertEquals("com.ralvivan.speedtest.banana.SpeedTest.BlueBallSpeedTestActivity",
                speedTest.intent.getComponent().getClassName());
        assertEquals(358, speedTest.intent.getIntExtra("who", 0));

        // the speed test returns: the form closes, releases the ONU and stops the service
        assertTrue(SystemOper.getInstance().isEnabled());
        shadowOf(form.get()).receiveResult(speedTest.intent, Activity.RESULT_OK, null);
        assertTrue(form.get().isFinishing());
        form.pause().stop().destroy();
        assertFalse(SystemOper.getInstance().isEnabled());
        assertEquals(OnuService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eponWithoutLoidAndAnEmptyVlanGetsVlan1() throws Exception {
        open(new Onu("2"));
        form.get().findViewById(R.id.rbOnuSettingEPON).performClick();
        fill("user02", "pw02", "", "", "");
        form.get().findViewById(R.id.button).performClick();
        AlertDialog result = result();
        assertEquals(app.getString(R.string.onu_ready), shadowOf(result).getMessage().toString());
        assertEquals(3, progressSteps()); // no LOID: no authentication or zero-config to wait for
        assertEquals("2", shell.mode());
        Wan internet = internetWan(ONUHelper.getInstance(app).getConfigure());
        assertEquals("user02", internet.getPppoe().getUser());
        assertEquals(1, internet.getVlanID());
        assertEquals(358, confirm(result).intent.getIntExtra("who", 0));
    }

    @Test
    public void withTheFiberOutTheFormStopsAtTheOpticalLinkAndOpensNoSpeedTest() throws Exception {
        open(new Onu("1") {
            {
                put("XPON", "LinkSta", "0"); // no light on the fiber
            }
        });
        fill("user01", "pw01", "41", "", "");
        form.get().findViewById(R.id.button).performClick();
        AlertDialog result = result();
        assertEquals(app.getString(R.string.onu_fail_optical), shadowOf(result).getMessage().toString());
        assertEquals(2, progressSteps());
        assertNull(internetWan(ONUHelper.getInstance(app).getConfigure()));
        assertNull(confirm(result));
    }

    @Test
    public void formChecks() throws Exception {
        open(new Onu("1"));
        fill("", "pw01", "41", "", "");
        form.get().findViewById(R.id.button).performClick();
        assertEquals(app.getString(R.string.key_PPPoEAccountCantEmpty), ShadowToast.getTextOfLatestToast());
        fill("user01", "", "41", "", "");
        Thread.sleep(501); // the button takes one click in 500 ms
        form.get().findViewById(R.id.button).performClick();
        assertEquals(app.getString(R.string.key_PPPoEPasswordCantEmpty), ShadowToast.getTextOfLatestToast());
        fill("user01", "pw01", "4095", "", "");
        Thread.sleep(501);
        form.get().findViewById(R.id.button).performClick();
        assertEquals("参数不合法，VLAN值必须在1到4094之间。", ShadowToast.getTextOfLatestToast());
        assertNull(Prefs.getPrefString(app, "onuConfig", null)); // nothing was applied
    }

    @Test
    public void theScreenGoingOffClosesTheForm() throws Exception {
        open(new Onu("1"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.get().isFinishing());
    }

    /** Opens the form, which starts the service of its dialogs, with the ONU module served by shell. */
    private void open(Onu shell) throws Exception {
        this.shell = shell;
        Handheld.boot("ST-4");
        GatherStub.getInstance(new GatherStub.ReportListener() { // ONUHelper reports ONU usage to it
            @Override
            public void onReport(GatherProxy.Report report) {
            }
        });
        onu = new OnuPeer(shell, 200);
        System.setProperty("addr.192.168.2.1", "127.0.0.1");
        System.setProperty("addr.192.168.2.1:23", String.valueOf(onu.listen(0)));
        form = Robolectric.buildActivity(SettingActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OnuService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(OnuService.class, started).create().startCommand(0, 1);
    }

    @After
    public void closeTheForm() throws Exception {
        if (!form.get().isDestroyed()) {
            form.pause().stop().destroy();
        }
        service.destroy();
        onu.close();
        System.clearProperty("addr.192.168.2.1");
        System.clearProperty("addr.192.168.2.1:23");
    }

    private void fill(String user, String password, String vlan, String loid, String loidPassword) {
        ((EditText) form.get().findViewById(R.id.etOnuSettingPPPoEUser)).setText(user);
        ((EditText) form.get().findViewById(R.id.etOnuSettingPPPoEPassword)).setText(password);
        ((EditText) form.get().findViewById(R.id.etOnuSettingVID)).setText(vlan);
        ((EditText) form.get().findViewById(R.id.etOnuSettingLOID)).setText(loid);
        ((EditText) form.get().findViewById(R.id.etOnuSettingLOIDPassword)).setText(loidPassword);
    }

    /** Runs the main looper until OnuService shows its result (its progress dialog is an AlertDialog too). */
    private AlertDialog result() throws InterruptedException {
        long end = System.nanoTime() + 60_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
            assertTrue("no result dialog", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    private static int progressSteps() {
        int steps = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            steps += dialog instanceof ProgressDialog ? 1 : 0;
        }
        return steps;
    }

    /** The OK button of the result dialog (OnuService puts the first listener on the negative button). */
    private ShadowActivity.IntentForResult confirm(AlertDialog result) {
        result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(form.get()).getNextStartedActivityForResult();
    }

    /** The TypeC stand-in, started in a PON mode (XPON_LinkCfg Mode: 1 GPON, 2 EPON). */
    private static class Onu extends OnuShellC {
        Onu(String mode) {
            put("XPON_LinkCfg", "Mode", mode);
        }

        String mode() {
            return get("XPON_LinkCfg", "Mode");
        }
    }

    private static Wan internetWan(IConfigure onu) throws Exception {
        for (Wan wan : onu.getWans()) {
            if (wan.getServiceModel() == Wan.ServiceModel.INTERNET) {
                return wan;
            }
        }
        return null;
    }
}
