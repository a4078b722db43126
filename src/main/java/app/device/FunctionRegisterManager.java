/*
 * Queries and sets device function and module state through sendAndWaitReply, each call limited to
 * 2000 ms. It installs no notify listener; FunctionRegisterProtocol only decodes the register
 * reply. selectModuleType combines the device's running-function answer, a front-desk fallback and
 * AuthModuleManager's module check into -1, 0 or 1.
 */
package app.device;

import app.auth.AuthModuleManager;
import app.bluetooth.BluetoothChannel;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolListener;
import app.speedtest.protocol.seed.FunctionRegisterProtocol;
import net.renvatec.command.CommandOrder;

import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.util.CommandDispatcher;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 硬件号处理类
 */
public class FunctionRegisterManager implements ModuleControl {

    private static String TAG = "FunctionRegister";
    /**
     * Static, and replaced by every construction.
     */
    private static ProtocolListener handler;

    public FunctionRegisterManager() {
        init();
    }

    @Override
    public void init() {
        handler = new FunctionRegisterProtocol();
    }

    @Override
    public long getTimeout() throws IOException, InterruptedException {
        byte[] buf = CommandOrder.GetFunctionRegisterNo.build();
        // Timeouts propagate as SocketTimeoutException. The result is whatever handler.decode
        // returns for the reply, cast to long.
        byte[] rev = BluetoothChannel.sendAndWaitReply(buf, 2000);
        SenterLog.debug(TAG, "询问硬件功能号");
        long register = (long) handler.decode(rev);
        SenterLog.debug(TAG, "硬件功能号 = " + register);
        return register;
    }

    @Override
    public int selectModuleType(StModuleManager.IStModuleManager.STModuleType stType) throws IOException, InterruptedException {
        int module = this.getModuleStatus();
        // 31 is also getModuleStatus's default when the reply is not 0xAE. In that case
        // askFrontDeskFuction is consulted. The result is -1 if the value is still 31, or if it is
        // 32 and stType is not N. Otherwise it is 0 when the module is present and 1 when it is
        // not.
        if (module == 31) {
            module = FunctionRegisterApi.askFrontDeskFuction();
        }

        if (module == 31 || (
                stType != StModuleManager.IStModuleManager.STModuleType.N && module == 32)) {
            return -1;
        } else {
            AuthModuleManager authModuleMana = new AuthModuleManager();
            // If the functions code is 0, a new AuthModuleManager is built once more. The new code
            // is not checked again.
            if (0 == authModuleMana.getFunctionsCode()) {
                SenterLog.debug(TAG, "硬件功能号未能获取成功，再次获取");
                authModuleMana = new AuthModuleManager();
            }
            authModuleMana.reloadConfig();
            return authModuleMana.isHaveModule(stType) ? 0 : 1;

        }
    }

    @Override
    public boolean setModuleEnabled(int open) throws IOException, InterruptedException {
        byte[] cmd;
        // An open of 0 sends the close command and any other value sends the open command. Success
        // needs byte 9 of the reply to equal (byte) open; for open = 1 that byte must be 0x01.
        // Only timeouts are caught here; other IOExceptions and InterruptedException propagate.
        if (open == 0) {
            cmd = CommandOrder.QingHeChaClose.build();
        } else {
            cmd = CommandOrder.QingHeChaOpen.build();
        }
        byte[] rev = null;
        boolean ret = false;

        try {
            rev = BluetoothChannel.sendAndWaitReply(cmd, 2000);
        } catch (SocketTimeoutException e) {
            SenterLog.debug(TAG, "开关清核指令未能及时返回");
        }

        if (null != rev && rev[9] == (byte) open) {
            ret = true;
            SenterLog.debug(TAG, "清核查功能开关操作成功  = " + open);
        } else {
            SenterLog.debug(TAG, "清核查功能开关操作失败");
        }

        return ret;
    }

    @Override
    public FunctionRegisterApi.ClipPropertyBean getClipProperty() {
        FunctionRegisterApi.ClipPropertyBean bean = new FunctionRegisterApi.ClipPropertyBean();
        //获取夹子状态
        byte[] clipCommand = CommandOrder.GetClipState.build();
        byte[] state = null;

        try {
            // Every exception is caught. On failure the bean is returned with its fields left at
            // their defaults.
            state = BluetoothChannel.sendAndWaitReply(clipCommand, 2000);
        } catch (SocketTimeoutException e) {
            SenterLog.debug(TAG, "获取单片机状态指令未能及时返回");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null != state) {
            //计算电压
            bean.clipPower = CommandDispatcher.BitOps.combineBytes(state[9], state[10]);
            //版本号
            bean.version = state[11];
        }

        return bean;
    }

    @Override
    public int getModuleStatus() throws IOException, InterruptedException {
        /**
         *	向后台询问当前运行的功能
         */
        byte[] cmd = CommandOrder.FunctionAsk.build();
        // The command is copied behind the two prefix bytes 16 and 0. Because frame[0] is not
        // 0xDD, sendAndWaitReply takes the command byte from frame[9], which is cmd[7].
        byte[] frame = new byte[cmd.length + 2];
        frame[0] = 16;
        frame[1] = 0;
        System.arraycopy(cmd, 0, frame, 2, cmd.length);
        byte[] rev = BluetoothChannel.sendAndWaitReply(frame, 2000);
        SenterLog.debug(TAG, "询问当前运行的功能");
        byte module = 31;

        // Only a 0xAE reply is used: byte 9 becomes the module and byte 4 is stored in the static
        // PonTestOpenApi.waveLengthGroupType. Otherwise 31 is returned.
        if (null != rev && (rev[7] == (byte) 0xAE)) {
            module = rev[9];
            PonTestOpenApi.waveLengthGroupType = rev[4];
            SenterLog.debug(TAG, "当前运行的功能  = " + module);
        } else {
            SenterLog.debug(TAG, "未能获取当前功能，当前过来的命令字为：" + rev[7]);
        }

        return module;
    }

}
