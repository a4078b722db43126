package core.device.module.onu.connection.session.impl;

import android.content.Context;

import app.onu.command.type.OnuModuleManager;
import app.onu.config.PowerControllerFactory;
import app.transport.ExtendedConnection;
import app.transport.frame.BluetoothSession;
import core.device.module.onu.connection.session.OnuSession;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.OnuConst.ErrorNO;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

/**
 * Syncs on the ONU's shell prompt, which tells the module family: "/ #" TypeA (busybox), " > "
 * TypeB (Broadcom CLI), "# " TypeC (EcoNet shell). TypeC and TypeCSmart share the prompt; only the
 * smart gateway answers the WLAN AP query of its driver with a state.
 */
public class OnuSessionImpl implements OnuSession {
    private static final String TAG = "OnuSession";
    private static final String[] PROMPTS = {"/ #", " > ", "# "};
    private static final String WLAN_AP_QUERY = "prolinecmd wlanap display";
    /**
     * After a PON type switch the ONU reboots, which takes up to about 90 s.
     */
    private static final long START_TIMEOUT = 90 * 1000;
    private static final long PROMPT_TIMEOUT = 3000;
    private static final long RETRY_DELAY = 1000;

    private final Context context;
    private final ExtendedConnection channel;
    private final PowerControllerFactory.PowerController power;
    private volatile boolean stopped;
    private OnuModuleManager manager;

    public OnuSessionImpl(Context context, ExtendedConnection channel, PowerControllerFactory.PowerController power) {
        this.context = context;
        this.channel = channel;
        this.power = power;
    }

    @Override
    public ErrorNO start() {
        stopped = false;
        long deadline = System.currentTimeMillis() + START_TIMEOUT;
        OnuConst.OnuType type = null;
        ErrorNO failure = ErrorNO.FAIL_INIT_TIMEOUT;
        boolean opened = !(channel instanceof BluetoothSession);
        try {
            while (type == null) {
                if (stopped) {
                    return ErrorNO.FAIL_INTERRUPT;
                }
                try {
                    if (!channel.isOpen()) {
                        channel.reconnect();
                        opened = !(channel instanceof BluetoothSession);
                    }
                    if (opened) {
                        // a shell reached over telnet greets with its prompt as the link opens (the box's Bluetooth
                        // link does not): taken first, as coming after the sync line it would answer the line, and
                        // the line's own prompt the next command
                        channel.readUntilMarker(PROMPT_TIMEOUT, PROMPTS);
                        opened = false;
                    }
                    channel.writeString("");
                    type = typeOf(channel.readUntilMarker(PROMPT_TIMEOUT, PROMPTS));
                    failure = ErrorNO.FAIL_INIT_TIMEOUT;
                } catch (IOException e) {
                    // the ONU may still be booting: try the link again until the deadline
                    SenterLog.debug(TAG, e);
                    failure = ErrorNO.FAIL_CHANNEL_ERROR;
                }
                if (type == null) {
                    if (System.currentTimeMillis() >= deadline) {
                        return failure;
                    }
                    Thread.sleep(RETRY_DELAY);
                }
            }
            if (type == OnuConst.OnuType.TypeC && isSmart()) {
                type = OnuConst.OnuType.TypeCSmart;
            }
        } catch (InterruptedException e) {
            return ErrorNO.FAIL_INTERRUPT;
        } catch (IOException e) {
            SenterLog.debug(TAG, e);
            return ErrorNO.FAIL_CHANNEL_ERROR;
        }
        SenterLog.info(TAG, "ONU type-->" + type);
        OnuState state = OnuState.getInstance();
        state.setOnuType(type);
        manager = new OnuModuleManager(context, type, power);
        manager.setSession(this);
        try {
            state.setPonType(manager.getModule().getPonType());
        } catch (IOException e) {
            SenterLog.debug(TAG, e);
        } catch (InterruptedException e) {
            return ErrorNO.FAIL_INTERRUPT;
        }
        state.setChannelReady(true);
        return ErrorNO.SUCCESS;
    }

    private static OnuConst.OnuType typeOf(String reply) {
        if (reply.contains(PROMPTS[0])) {
            return OnuConst.OnuType.TypeA;
        } else if (reply.contains(PROMPTS[1])) {
            return OnuConst.OnuType.TypeB;
        } else if (reply.contains(PROMPTS[2])) {
            return OnuConst.OnuType.TypeC;
        }
        return null;
    }

    private boolean isSmart() throws IOException, InterruptedException {
        channel.writeString(WLAN_AP_QUERY);
        String reply = channel.readUntilMarker(PROMPT_TIMEOUT, PROMPTS[2]);
        return ParseUtil.extractNumber(reply, null) != null;
    }

    @Override
    public void stop() {
        stopped = true;
        OnuState.getInstance().setChannelReady(false);
        channel.reset();
    }

    @Override
    public void shutdown() {
        stop();
        manager = null;
    }

    @Override
    public OnuModuleManager getModuleManager() {
        return manager;
    }

    @Override
    public ExtendedConnection getChannel() {
        return channel;
    }
}
