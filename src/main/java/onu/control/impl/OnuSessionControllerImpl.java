/*
 * Powers on the ONU, opens the shared connection, starts a session and makes sure the device runs
 * the requested PON type, switching it and restarting the session once if it does not. initialize
 * must succeed before getModule, which reaches the module through the session's module manager and
 * throws while no session exists. On a compatible platform a backup image for the requested PON
 * type is first copied into place as the upgrade file. release shuts the session down and drops
 * it, while reset only stops it.
 */
package onu.control.impl;

import android.content.Context;

import app.onu.acs.config.OnuOperations;
import onu.control.OnuSessionController;
import app.device.system.DeviceFiles;
import app.onu.config.PowerControllerFactory;
import core.device.module.onu.connection.session.OnuSession;
import core.device.module.onu.connection.session.impl.OnuSessionImpl;
import onu.device.OnuState;
import app.transport.ExtendedConnection;

import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.OnuConst.ErrorNO;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.ModuleClientBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class OnuSessionControllerImpl implements OnuSessionController {
    private final String logTag = OnuSessionControllerImpl.class.getName();
    private Context context;

    private PowerControllerFactory.PowerController powerController;
    /**
     * This connection is shared by every session this object creates; it is opened on demand and
     * disconnected only when opening fails.
     */
    private ExtendedConnection channel;
    private OnuSession session;
    private OnuOperations module;

    public OnuSessionControllerImpl(Context context, PowerControllerFactory.PowerController powerController, ExtendedConnection connection) {
        this.context = context;
        this.powerController = Preconditions.checkNotNull(powerController);
        this.channel = Preconditions.checkNotNull(connection);
    }

    /**
     * Passes a pattern such as .*gpon.* to findFile over the backup folder and copies the result
     * over upgrade.bin. If no backup is found nothing happens, and a copy failure is only logged.
     */
    private void prepareUpgradeFile(final PonType ponType) {
        String ponTypeRaw;
        switch (ponType) {
            case GPON:
                ponTypeRaw = "gpon";
                break;
            case EPON:
                ponTypeRaw = "epon";
                break;
            default:
                throw new IllegalArgumentException("竟然不知道启动谁，打二十棍:ponType-->" + ponType);
        }
        final String srcDir = DeviceFiles.path("/data2/onu_sys/" + "sys_back/");
        File backupFile = ModuleClientBase.findFile(srcDir, ".*"
                + ponTypeRaw + ".*");
        File destFile = new File(DeviceFiles.path("/data2/onu_sys/"
                + "upgrade.bin"));
        if (backupFile != null) {
            try {
                copyFile(backupFile, destFile);
            } catch (IOException e) {
                SenterLog.debug("mine", "复制系统文件失败:src-->"
                        + backupFile.toString() + "\ndest-->" + destFile);
            }
        }
    }

    private static void copyFile(File src, File dest) throws IOException {
        BufferedInputStream ins = null;
        BufferedOutputStream ous = null;
        try {
            ins = new BufferedInputStream(new FileInputStream(src));
            ous = new BufferedOutputStream(
                    new FileOutputStream(dest));
            // 10 << 9 is a 5120-byte buffer; dest is overwritten, not appended to.
            byte[] buff = new byte[10 << 9];
            int len;
            while (true) {
                len = ins.read(buff);
                if (len == -1)
                    break;
                ous.write(buff, 0, len);
            }
            ous.flush();
        } finally {
            if (ins != null)
                ins.close();
            if (ous != null)
                ous.close();
        }
    }

    private boolean startChannel() {
        try {
            channel.openStream();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false if the module throws while restoring, otherwise true.
     */
    private boolean restoreConfig(AreaCodeInfo areaCodeInfo){
        try {
            module.restoreConfig(areaCodeInfo);
        } catch (Exception e) {
            SenterLog.debug(logTag, e);
            return false;
        }
        return true;
    }

    /**
     * Falls back to GPON on errors, so when GPON is requested a failed query still counts as a
     * match.
     */
    private PonType queryPonType() {
        try {
            return module.getPonType();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return PonType.GPON;
    }
    private void onInitialized() {

    }
    private void onReleased() {

    }

    @Override
    public OnuConst.ErrorNO initialize(final PonType ponType, boolean autoRestore, AreaCodeInfo infoHolder) {
        // With no PON type the upgrade file and the PON check are skipped, auto-restore is turned
        // off and the first successful start returns SUCCESS.
        if(null == ponType) autoRestore = false;
        if (null != ponType) {
            if(ApiInfo.isPlatformCompatible()){
                prepareUpgradeFile(ponType);
            }
        }
        SenterLog.info(logTag, "开始初始化ONU");
        OnuState.getInstance().setChannelReady(false);
        // After a fresh power-on the code waits 10 s before using the device; an interrupt during
        // that wait returns FAIL_INTERRUPT.
        if (!powerController.isPowerOn()) {
            if (!powerController.powerOn()) {
                return ErrorNO.FAIL_POWER_ON_ERROR;
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return ErrorNO.FAIL_INTERRUPT;
            }
        }

        // Any earlier session is shut down before the connection check, so a later failure leaves
        // no running session.
        if (session != null) {
            session.shutdown();
        }
        if (!channel.isConnected() && !startChannel() ) {
            // 关闭电源
            powerController.powerOff();
            // 关闭通道
            channel.disconnect();
            return ErrorNO.FAIL_CHANNEL_ERROR;
        }
        session = new OnuSessionImpl(context, channel, powerController);
        // after switching the PON type the session is started once more
        int retryTime = 2;
        // Trace: retryTime goes 2 to 1 for the first pass and 1 to 0 for the second, then the
        // failing check leaves it at -1.
        for (; retryTime-- > 0; ) {
            // 执行初始化
            ErrorNO result = session.start();
            if (result != ErrorNO.SUCCESS) {
                return result;
            }
            // The module is reread from the new session on every pass.
            module = getModule();
            if(null == ponType){
                return ErrorNO.SUCCESS;
            }
            if (ponType == queryPonType()) {
                onInitialized();
                if (autoRestore && !restoreConfig(infoHolder)) {
                    SenterLog.debug(logTag, "FAIL_RESTORE_CONFIG");
                    return ErrorNO.FAIL_RESTORE_CONFIG;
                }
                return ErrorNO.SUCCESS;
            }
            try {
                // The session is shut down whether or not the switch succeeds, so the next pass
                // starts it again on the new PON type.
                final boolean isSuccess = module.setPonType(ponType);
                session.shutdown();
                if (!isSuccess) {
                    return ErrorNO.FAIL_SET_PON_TYPE;
                }
            } catch (IOException | InterruptedException e) {
                SenterLog.debug(logTag, e);
                return ErrorNO.FAIL_SET_PON_TYPE;
            }
        }
        // Reached only when both passes ended in a PON switch, with retryTime left at -1, so
        // FAIL_INIT_TIMEOUT is returned.
        if (retryTime < 0) {
            SenterLog.debug(logTag, "FAIL_INIT_TIMEOUT");
            return ErrorNO.FAIL_INIT_TIMEOUT;
        }
        return ErrorNO.SUCCESS;
    }

    @Override
    public synchronized boolean release() {
        onReleased();
        if (session != null) {
            session.shutdown();
            session = null;
        }
        return true;
    }

    @Override
    public void reset() {
        if (session != null) {
            session.stop();
        }
    }

    @Override
    public OnuOperations getModule() {
        if (session != null) {
            return session.getModuleManager().getModule();
        } else {
            throw new IllegalStateException("Session is not created,PLS init first.");
        }
    }
}
