/*
 * Connects the serial port to the frame processing in PonLogicalControl and drives calibration
 * from the UI side. connect opens the port and starts two threads: a consumer running pollFrames,
 * and a reader that copies each read into byteQueue. It then powers the device on. disconnect
 * stops both loops, closes the port and powers off. Each averaged sample reaches the anonymous
 * PonUiCallback, which forwards a converted power value to the UI. When beginCalibration or
 * setCalibrationTarget has armed calibration, the callback also feeds the sample to calibrate and
 * reports the outcome.
 */
package app.fileio;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.NewPonOpenApi;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PON数据业务层
 */
public class PonPresenter {

    private static String TAG = "PonPresenter";
    private NewPonOpenApi.NewPonUiCallBack uiCallback;

    private FileDescriptor serialFd = null;
    private FileOutputStream serialOut = null;

    /**
     * Static: each new PonPresenter replaces the shared instance, and the callback below uses
     * whichever one is current.
     */
    private static PonLogicalControl logic;
    private float calibrationDbm = 0;
    private NewPonOpenApi.PonWavelength wavelength = NewPonOpenApi.PonWavelength.Wave1310;

    // 标记参数值是否已记录
    private boolean wave1550CalibrationValueFlag = false;
    /**
     * Per-wavelength marks for the dark-current run, set on each wavelength's first accepted
     * sample; beginCalibration clears them all.
     */
    private boolean wave1270CalibrationValueFlag = false;
    private boolean wave1310CalibrationValueFlag = false;
    private boolean wave1490CalibrationValueFlag = false;
    private boolean wave1577CalibrationValueFlag = false;

    /**
     * Armed by setCalibrationTarget and cleared by the first matching sample, whether calibration
     * succeeds or not.
     */
    private boolean isAwaitingCalibration = false;// 单波段校准等待中
    private boolean isCalibrating = false;// 消暗电流校准进行中

    /**
     * Written both by closeSerial and by the reader thread, hence volatile.
     */
    private volatile boolean startReaderByte = true;// 串口读取开关

    private static PonPresenter instance;

    private PonUiCallback listener = new PonUiCallback() {
        @Override
        public void onOnuHelperCreated(PonSample validPon) { // 当读到一个数据时的回调
            // Runs on the pollFrames thread for each averaged sample; the value is converted and
            // shown before any calibration use.
            logic.translateUnit(validPon);// 转换为光功率值
            // Dark-current mode takes precedence: while it is active, the single-wavelength branch
            // below is not reached.
            if (isCalibrating && null != validPon) {//如果发生校准指令
                // Every accepted sample overwrites that wavelength's offset, so the saved offset
                // comes from the latest sample before completion.
                boolean isCalibrated = logic.calibrate(0, calibrationDbm, validPon);
                if (isCalibrated) {//当校准成功时
                    // The first accepted sample of a wavelength only sets its mark and returns;
                    // completion is checked only when an already-marked wavelength comes round
                    // again.
                    if (validPon.wavelength == NewPonOpenApi.PonWavelength.Wave1310 && !wave1310CalibrationValueFlag) {
                        wave1310CalibrationValueFlag = isCalibrated;
                        return;
                    } else if (validPon.wavelength == NewPonOpenApi.PonWavelength.Wave1490 && !wave1490CalibrationValueFlag) {
                        wave1490CalibrationValueFlag = isCalibrated;
                        return;
                    } else if (validPon.wavelength == NewPonOpenApi.PonWavelength.Wave1270 && !wave1270CalibrationValueFlag) {
                        wave1270CalibrationValueFlag = isCalibrated;
                        return;
                    } else if (validPon.wavelength == NewPonOpenApi.PonWavelength.Wave1550 && !wave1550CalibrationValueFlag) {
                        wave1550CalibrationValueFlag = isCalibrated;
                        return;
                    } else if (validPon.wavelength == NewPonOpenApi.PonWavelength.Wave1577 && !wave1577CalibrationValueFlag) {
                        wave1577CalibrationValueFlag = isCalibrated;
                        return;
                    }
                    // Done when either set of marks is complete; for example, 1310, 1490 and 1550
                    // are marked and a second 1310 sample arrives. The offsets are then saved.
                    if ((wave1310CalibrationValueFlag
                            && wave1490CalibrationValueFlag
                            && wave1550CalibrationValueFlag)//1代PON
                            ||
                            (wave1310CalibrationValueFlag
                                    && wave1490CalibrationValueFlag
                                    && wave1577CalibrationValueFlag
                                    && wave1270CalibrationValueFlag)) {//2代PON
                        isCalibrating = false;
                        logic.saveCalibration();

                    } else {
                        return;
                    }
                } else {
                    // A sample that calibrate rejects ends the whole run, and the report then
                    // carries false.
                    isCalibrating = false;
                }
                uiCallback.reportMessage("消暗电流成功", "", isCalibrated);
            } else if (null != validPon && isAwaitingCalibration && validPon.wavelength == wavelength) {

                // Uses the stored target dBm; calibrate divides it by 10.
                boolean flag = logic.calibrate(1, calibrationDbm, validPon);

                isAwaitingCalibration = false;
                if (!flag) {
                    uiCallback.reportMessage(validPon.wavelength + "校准失败", "", flag);
                } else {
                    logic.saveCalibration();
                    uiCallback.reportMessage(validPon.wavelength + "校准成功", "", flag);
                }
            }
        }

        /**
         * 回调转换光功率值，返回UI处理层
         * @param ponValue
         */
        @Override
        public void onPonUiValue(NewPonOpenApi.PonUiValueBean ponValue) {
            if (uiCallback != null && null != ponValue) {
                uiCallback.reportPonValue(ponValue);
            }
        }
    };

    public PonPresenter() {
        logic = new PonLogicalControl();
    }

    /**
     * Formats each byte as two lowercase hex digits plus a space, treating bytes as unsigned:
     * {0x0A, (byte)0xFF} gives "0a ff ".
     */
    private static String toHex(byte[] b) {
        int[] buf = new int[b.length];
        String hex = "";
        for (int i = 0; i < b.length; i++) {
            buf[i] = b[i];
            if (buf[i] < 0) {
                buf[i] &= 0xff;
            }
            hex += buf[i] < 16 ? "0" + Integer.toHexString(buf[i]) : "" + Integer
                    .toHexString(buf[i]);
            hex += " ";
        }
        return hex;
    }

    /**
     * 电源开关机（上下电）
     *
     * @param on
     * @return
     */
    private boolean setPower(boolean on) {
        return applyPower(on);
    }

    /**
     * 上电下电
     *
     * @param flog
     * @return
     */
    private boolean applyPower(boolean flog) {
        // Always returns true; the SystemOper calls give no result here.
        SystemOper sys = SystemOper.getInstance();
        if (flog) {
            sys.duplexPonPowerOn();
        } else {
            sys.duplexPonPowerOff();
        }
        return true;
    }

    /**
     * 关闭串口
     */
    private void closeSerial() {
        // Stops the poll loop and the reader loop before the descriptor is closed.
        logic.stopReading();
        startReaderByte = false;
        SerialPort.close(serialFd);
    }

    private boolean openSerial() {
        SystemOper sys = SystemOper.getInstance();
        String serialName = sys.duplexPonSerialPortPath();//设备名称
        int baudrate = sys.duplexPonBaudRate();

        // A missing port path or a zero baud rate fails before anything is opened.
        if (serialName == null || baudrate == 0) {
            return false;
        }

        try {
            // A descriptor left from an earlier open is closed before reopening.
            if (serialFd != null) {
                SerialPort.close(serialFd);
                serialFd = null;
            }
            serialFd = SerialPort.open(serialName, baudrate, 258);
        } catch (Exception e) {
            return false;
        }

        new Thread() {
            @Override
            public void run() {
                // Consumer thread: stays in pollFrames until stopReading is called.
                logic.pollFrames(listener);
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                startReaderByte = true;
                FileInputStream fis = new FileInputStream(serialFd);
                byte[] readbyte = new byte[1024];//1024字节长度
                try {
                    do {
                        int n = fis.read(readbyte);//从输入流中读数据到readbyte数组,返回读取的字节数
                        // End of stream, or a read returning nothing, stops the reader.
                        if (n <= 0) {
                            startReaderByte = false;
                            break;
                        }
                        // Each read gets its own array because readbyte is reused by the next read
                        // while the queued reference is still waiting.
                        byte[] data = new byte[n];
                        System.arraycopy(readbyte, 0, data, 0, n); //从源数组复制到目标数组
                        logic.byteQueue.put(data);
                        String message = "startReaderByte[n]-->" + toHex(data);
                    } while (startReaderByte);

                } catch (IOException e) {

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


        return true;
    }

    /**
     * 校准时所需消光电流与实际位置
     */
    public void beginCalibration() {
        // calibrationDbm is zeroed because step 0 of calibrate does not use the target.
        isCalibrating = true;
        calibrationDbm = 0;
        wave1550CalibrationValueFlag = false;
        wave1270CalibrationValueFlag = false;
        wave1310CalibrationValueFlag = false;
        wave1490CalibrationValueFlag = false;
        wave1577CalibrationValueFlag = false;
    }

    /**
     * 单波段校准
     *
     * @param targetWave 目标波长
     * @param targetDbm  衰减度
     */
    public void setCalibrationTarget(NewPonOpenApi.PonWavelength targetWave, float targetDbm) {
        // The target waits for the next sample of targetWave and is ignored while a dark-current
        // run is active.
        isAwaitingCalibration = true;
        calibrationDbm = targetDbm;
        wavelength = targetWave;
    }

    /**
     * 设置是否启用校准文件
     *
     * @param enabled
     */
    public void setCalibrationEnabled(boolean enabled) {
        logic.setCalibrationEnabled(enabled);
    }

    public boolean connect(NewPonOpenApi.NewPonUiCallBack callBack) {
        // The callback is stored before openSerial because the threads it starts may report at
        // once; power comes on only after the port has opened.
        uiCallback = callBack;
        if (!openSerial()) {
            return false;
        }
        return setPower(true);
    }

    public boolean resetCalibration() {
        return logic.resetCalibration();
    }

    public boolean isCalibrationEnabled() {
        return logic.isCalibrationEnabled();
    }

    public boolean disconnect() {
        closeSerial();
        // applyPower always returns true, so disconnect does too.
        instance = null;
        return applyPower(false);
    }
}
