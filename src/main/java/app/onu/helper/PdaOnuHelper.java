/*
 * Controls an ONU on the PDA platform over a LanSession channel. The constructor refuses
 * incompatible platforms, then pairs a Pda power controller, created without a connection, with
 * that channel in the session driver. The inherited telnetListener is attached in enterWorkMode
 * and detached in powerOff. start switches the channel on or off with the same flag that gates
 * heartbeats, and a telnet error resets the channel through the onTelnetError override.
 */
package app.onu.helper;

import android.content.Context;

import onu.control.impl.OnuSessionControllerImpl;
import app.onu.config.PowerControllerFactory;
import app.transport.ExtendedConnection;
import b.d.v.s.network.LanSession;
import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

/**
 * 功能：PDA模块交互 <br>
 */
final class PdaOnuHelper extends BaseOnuHelper {

    private static final String TAG = "OnuHelperPda";

    private PowerControllerFactory.PowerController pdaHelper;

    private ExtendedConnection pdaChannel;

    private Context context;

    PdaOnuHelper(Context context) {
        this.context = context;
        // Throws before any field except context is set, so an incompatible platform never gets a
        // channel or driver.
        if (!ApiInfo.isPlatformCompatible()) {
            throw new RuntimeException("检查到非信通PDA平台运行");
        }
        this.pdaChannel = new LanSession();
        // The power controller is created without a connection, unlike the Bluetooth helper, which
        // passes its channel.
        pdaHelper = PowerControllerFactory.create(ONUHelper.Platform.Pda, null);
        driver = new OnuSessionControllerImpl(context, pdaHelper, pdaChannel);
    }

    @Override
    public OnuConst.ErrorNO start(OnuConst.PonType ponType, boolean restoreConfiguration) {
        SenterLog.info(TAG, "OnuHelperPda init: restoreConfiguration-->" + restoreConfiguration);
        heartbeatEnabled = ponType != null;
        // The channel is enabled exactly when heartbeats are, so a null ponType leaves it
        // disabled.
        pdaChannel.setEnabled(heartbeatEnabled);
        return driver.initialize(ponType, restoreConfiguration, null);
    }

    @Override
    public boolean powerOff() {
        // Detaching first keeps telnet events from firing during power-off. The base error handler
        // calls powerOff, so after a telnet error the listener stays detached until enterWorkMode adds
        // it again.
        pdaChannel.removeListener(telnetListener);
        return pdaHelper.powerOff();
    }

    @Override
    public boolean enterWorkMode(ONUHelper.WorkMode mode) {
        // Both modes attach telnetListener and call the same powerOn, so simulate and test behave
        // identically here. A null mode throws a NullPointerException, and any other mode returns
        // false.
        switch (mode) {
            case simulate:
                pdaChannel.addListener(telnetListener);
                return pdaHelper.powerOn();
            case test:
                pdaChannel.addListener(telnetListener);
                return pdaHelper.powerOn();
        }
        return false;
    }

    @Override
    public boolean destroy() {
        SenterLog.info(TAG, "销毁ONU");
        return driver.release();
    }

    @Override
    public boolean destroyChannel() {
        SenterLog.info("mine", "destroyChannel");
        // Disconnects whatever the earlier state was and always reports true.
        pdaChannel.disconnect();
        return true;
    }

    @Override
    public boolean isChannelOpen() {
        // Always reports true without querying pdaChannel.
        return true;
    }

    @Override
    public boolean createChannel() {
        if (pdaChannel.isConnected()) {
            return true;
        }
        SenterLog.info("mine", "createChannel");
        try {
            // Only opens the stream, with no separate connect call as in the Bluetooth helper. An
            // IOException returns false.
            pdaChannel.openStream();
        } catch (IOException e) {
            SenterLog.info(TAG, "createChannel: ", e);
            return false;
        }
        return true;
    }

    @Override
    void onTelnetError() {
        // reset pda channel
        pdaChannel.reset();
    }

    /**
     * Not declared in OnuHelper, so callers need a PdaOnuHelper reference to query power state.
     */
    public boolean isPowerOn() {
        return pdaHelper.isPowerOn();
    }
}
