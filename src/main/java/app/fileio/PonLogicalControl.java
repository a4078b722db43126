/*
 * Turns raw serial chunks into optical power readings and keeps the calibration used to compute
 * them. pollFrames drains byteQueue, which another thread fills, and passes each chunk to
 * analyzeFrame. analyzeFrame groups frames by range code and wavelength code, averages up to eight
 * AD readings, and reports each average as a PonSample through onOnuHelperCreated. translateUnit
 * turns a sample into dBm and a scaled power with its unit, then reports it through onPonUiValue.
 * The calibration record is static, shared by every instance, loaded from a JSON file at
 * construction and rewritten by saveCalibration.
 */
package app.fileio;

import com.ralvivan.support.openapi.NewPonOpenApi;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.JsonUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PonLogicalControl {
    private static final String TAG = "PonLogicalControl";

    /**
     * Attenuation ranges decoded from a frame's range code by PonSample; translateUnit picks
     * per-range dBm terms by them, and calibrate picks which values to capture by them.
     */
    public enum PonRange {
        Range0,
        Range1,
        Range2,
        Range3,
    }

    //校准临时记录AD值
    private int sampleCount = 0;
    /**
     * Running sum of the current averaging window; analyzeFrame divides it by sampleCount, using
     * long integer division, to get adAverage when the window is reported.
     */
    private long adSum = 0L;
    private long adAverage = 0L;
    /**
     * Static, so every PonLogicalControl shares one record; each new instance's constructor
     * reloads it from the file and replaces what is in memory.
     */
    private static CalibrationData calibration;
    /**
     * -1 marks that no frame has been seen yet; until both codes are set, analyzeFrame only starts
     * the window.
     */
    private int lastSlotCode = -1;
    private int lastWaveCode = -1;
    /**
     * Last smoothed power per wavelength, static and so shared across instances. While a value is
     * still 0, the 5% band in translateUnit is empty, so the first reading of that wavelength is
     * never smoothed.
     */
    private static float lastPower1270 = 0;
    private static float lastPower1310 = 0;
    private static float lastPower1490 = 0;
    private static float lastPower1550 = 0;
    private static float lastPower1577 = 0;

    /**
     * Loop flag for pollFrames; stopReading clears it.
     */
    public boolean beginReader = true;//启动读串口数据
    /**
     * Filled by a reader thread with chunks exactly as they were read from the port; only chunks
     * of exactly 10 bytes get past analyzeFrame.
     */
    public BlockingQueue<byte[]> byteQueue = new LinkedBlockingQueue();//阻塞队列
    private PonUiCallback listener = null;

    public PonLogicalControl() {
        calibration = loadCalibration();
    }

    /**
     * 将字节转换为long型
     *
     * @param ary 一个字节数组
     * @return
     */
    public static long bytesToLong(byte[] ary) {
        // Treats the array as big-endian, with ary[0] as the top byte of a 32-bit value. For
        // {0,0,0x01,0x2C} the shifts are 24, 16, 8 and 0, giving 0x012C = 300. The shift formula
        // assumes exactly four bytes.
        long value = 0;
        for (int i = 0; i < ary.length; i++) {
            int shift = (3 - i) * 8;
            value += (ary[i] & 0x000000FF) << shift;
        }
        return value;
    }

    private CalibrationData loadCalibration() {
        // When the file reads as null or empty, a default CalibrationData is used; otherwise the
        // JSON text is parsed into the record.
        File file = new File("data2/PonCalibFile");
        CommandRunner.run("chmod 666 /data2/PonCalibFile");
        String calibString = FileUtil.readText(file, null);
        if (calibString == null || "".equals(calibString)) {
            return new CalibrationData();
        }
        return JsonUtils.fromJson(calibString, CalibrationData.class);

    }

    public void pollFrames(PonUiCallback iListener) {
        // Set to true on entry, so a stopReading call made before this loop starts does not stop
        // it.
        beginReader = true;
        listener = iListener;
        // Clearing drops any chunks queued before this poll loop started.
        byteQueue.clear();//清空队列
        byte[] byteArr = null;
        while (beginReader) {
            try {
                //获取并删除队列头部元素，最多等待指定时间，超时返回空
                byteArr = byteQueue.poll(23, TimeUnit.MILLISECONDS);//23ms
                if (byteArr != null && byteArr.length > 0) {//当返回数据时
                    analyzeFrame(iListener, byteArr);
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps running until beginReader is false.
                e.printStackTrace();
            }
        }
    }

    /**
     * 逻辑处理数据
     *
     * @param listener
     * @param originData
     */
    public void analyzeFrame(PonUiCallback listener, byte[] originData) {
        // A frame split across two reads, or merged with another in one read, fails this length
        // check and is dropped.
        if (null == originData || originData.length != 10) { //数据为空或长度不为10时丢弃
            return;
        }

        // Byte 1 is the range code and byte 2 the wavelength code; PonSample maps both to enums.
        int slotCode = originData[1];
        int waveCode = originData[2];
        // Bytes 5 and 6 go into the low half of a zeroed 4-byte buffer, so bytesToLong reads them
        // as an unsigned big-endian 16-bit AD value; for example 0x01,0x2C gives 300.
        byte[] byteAD = new byte[4];
        byteAD[0] = 0x00;
        byteAD[1] = 0x00;
        System.arraycopy(originData, 5, byteAD, 2, 2);
        long ponAdValue = bytesToLong(byteAD);

        // Entered only after a first frame has set both codes; otherwise the tail of the method
        // starts the window.
        if (lastWaveCode != -1 && lastSlotCode != -1) {//已记录过上一个数据包
            // The old window is reported under the previous range code. The shared reset after the
            // chain then restarts the window with this frame.
            if (lastWaveCode == waveCode && (lastSlotCode != slotCode) && sampleCount != 0) {//波长相同，波段不同
                adAverage = adSum / sampleCount;
                PonSample pon = new PonSample(lastSlotCode, lastWaveCode, adAverage);
                listener.onOnuHelperCreated(pon);

            } else if (lastWaveCode == waveCode && lastSlotCode == slotCode && sampleCount < 8) {//波长和波段均相同，count<8
                // Same wavelength and range with fewer than eight samples: accumulate and wait for
                // more.
                adSum += ponAdValue;
                sampleCount += 1;

                return;
            } else if (lastWaveCode == waveCode && lastSlotCode == slotCode && sampleCount >= 8) {//波长和波段都相同

                // The window holds eight samples (the first frame plus seven more), so the ninth
                // matching frame triggers this report; eight readings of 300 give adSum 2400 and
                // an average of 300. The window is then emptied without adding this frame, so the
                // next matching frame restarts counting through the accumulate branch.
                adAverage = adSum / sampleCount;

                PonSample pon = new PonSample(lastSlotCode, lastWaveCode, adAverage);

                listener.onOnuHelperCreated(pon);

                adSum = 0;
                adAverage = 0;
                sampleCount = 0;
                return;
            } else if (lastWaveCode == waveCode) { //波长相同，波段不同但尚无计数
                // With an empty window a slot change starts a new window with the current frame.
                sampleCount = 1;
                adAverage = 0;
                adSum = ponAdValue;
                lastSlotCode = slotCode;
                return;
            } else {
                //波长变化时上报上一波长的平均值
                if (sampleCount != 0) {
                    // On a wavelength change, the previous window is reported only if it holds
                    // samples. lastWaveCode is then updated, and the reset below starts a window
                    // with this frame.
                    adAverage = adSum / sampleCount;

                    PonSample pon = new PonSample(lastSlotCode, lastWaveCode, adAverage);

                    listener.onOnuHelperCreated(pon);
                }
                lastWaveCode = waveCode;
            }

            // Reached from the range-change and wavelength-change branches: the window restarts
            // holding only the current frame.
            sampleCount = 1;
            adAverage = 0;
            adSum = ponAdValue;
            lastSlotCode = slotCode;
            return;
        }

        // First frame after construction: record both codes and start the window with this
        // reading.
        lastWaveCode = waveCode;
        lastSlotCode = slotCode;
        sampleCount++;
        adSum += ponAdValue;
    }

    public void translateUnit(PonSample pon) {
        // Works from the averaged AD value: subtract the dark offset, scale by the wavelength
        // factor, smooth, then convert to dBm and a scaled power.
        float Pdbm = pon.adValue;
        //减去偏置值
        switch (pon.wavelength) {
            case Wave1270:
                Pdbm -= calibration.offset1270;
                break;
            case Wave1310:
                Pdbm -= calibration.offset1310;
                break;
            default:
                break;
        }
        // The 1550, 1490 and 1577 offsets apply only at Range2, the range at which calibrate
        // captures them.
        if (pon.range == PonRange.Range2) {
            switch (pon.wavelength) {
                case Wave1550:
                    Pdbm -= calibration.offset1550;
                    break;
                case Wave1490:
                    Pdbm -= calibration.offset1490;
                    break;
                case Wave1577:
                    Pdbm -= calibration.offset1577;
                    break;
                default:
                    break;
            }
        }
        // Clamping to 1 keeps the later logarithm finite when the offset meets or exceeds the
        // reading.
        if (Pdbm <= 0) {
            Pdbm = 1;
        }

        // Every wavelength branch sets range to 6, which shifts the logarithm by six decades; the
        // default branch leaves range 0 and offset_dbm 0.
        float range = 0; //10lgx的阶数
        float offset_dbm = 20; //阶数偏置后的结果，即衰减值乘以10
        float adc_percnet = 0; //衰减百分比（未计算）
        switch (pon.wavelength) {
            case Wave1550:
                Pdbm *= calibration.factor1550;
                if (0 != Pdbm) { //渐变滤波
                    // Gradual filter: a reading within 5% of the previous one moves only a tenth
                    // of the way toward it, so last 1000 and new 1040 give 1004. Larger jumps are
                    // taken as they are.
                    if (Math.abs(Pdbm - lastPower1550) < 0.05 * lastPower1550)
                        Pdbm = lastPower1550 + (Pdbm - lastPower1550) / 10;
                }
                lastPower1550 = Pdbm;
                // For 1550 and 1577, a Range3 sample falls into the final else and gets no range
                // term.
                if (pon.range == PonRange.Range0) { // 第0档衰减，幅度为0
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 23.3579f;
                } else if (pon.range == PonRange.Range1) { // 第1档衰减，幅度为-23.3579
                    range = 6;
                    adc_percnet = -23.3579f;
                    offset_dbm = 23.3579f;
                } else if (pon.range == PonRange.Range2) { // 第2档衰减，幅度为-47.4472
                    range = 6;
                    adc_percnet = -47.4472f;
                    offset_dbm = 23.3579f;
                } else {
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 23.3579f;
                }
                break;
            case Wave1310:
                Pdbm *= calibration.factor1310;
                if (0 != Pdbm) {
                    if (Math.abs(Pdbm - lastPower1310) < 0.05 * lastPower1310) {
                        Pdbm = lastPower1310 + (Pdbm - lastPower1310) / 10;
                    }
                }
                lastPower1310 = Pdbm;
                // For 1310 and 1270, each of the four ranges has its own term; there is no else
                // branch.
                if (pon.range == PonRange.Range0) {
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 16.67f;
                } else if (pon.range == PonRange.Range1) {
                    range = 6;
                    adc_percnet = -7.78f;
                    offset_dbm = 16.67f;
                } else if (pon.range == PonRange.Range2) {
                    range = 6;
                    adc_percnet = -16.67f;
                    offset_dbm = 16.67f;
                } else if (pon.range == PonRange.Range3) {
                    range = 6;
                    adc_percnet = -24.45f;
                    offset_dbm = 16.67f;
                }
                break;
            case Wave1490:
                Pdbm *= calibration.factor1490;
                if (0 != Pdbm) {
                    if (Math.abs(Pdbm - lastPower1490) < 0.05 * lastPower1490) {
                        Pdbm = lastPower1490 + (Pdbm - lastPower1490) / 10;
                    }
                }
                lastPower1490 = Pdbm;
                // 1490 steps by 20 per range with an offset of 20; Range3 falls into the final
                // else with no range term.
                if (pon.range == PonRange.Range0) {
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 20;
                } else if (pon.range == PonRange.Range1) {
                    range = 6;
                    adc_percnet = -20f;
                    offset_dbm = 20;
                } else if (pon.range == PonRange.Range2) {
                    range = 6;
                    adc_percnet = -40f;
                    offset_dbm = 20;
                } else {
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 20;
                }
                break;
            case Wave1270:
                Pdbm *= calibration.factor1270;
                if (0 != Pdbm) {
                    if (Math.abs(Pdbm - lastPower1270) < 0.05 * lastPower1270) {
                        Pdbm = lastPower1270 + (Pdbm - lastPower1270) / 10;
                    }
                }
                lastPower1270 = Pdbm;
                if (pon.range == PonRange.Range0) {
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 16.67f;
                } else if (pon.range == PonRange.Range1) {
                    range = 6;
                    adc_percnet = -7.78f;
                    offset_dbm = 16.67f;
                } else if (pon.range == PonRange.Range2) {
                    range = 6;
                    adc_percnet = -16.67f;
                    offset_dbm = 16.67f;
                } else if (pon.range == PonRange.Range3) {
                    range = 6;
                    adc_percnet = -24.45f;
                    offset_dbm = 16.67f;
                }
                break;
            case Wave1577:
                Pdbm *= calibration.factor1577;
                if (0 != Pdbm) {
                    if (Math.abs(Pdbm - lastPower1577) < 0.05 * lastPower1577) {
                        Pdbm = lastPower1577 + (Pdbm - lastPower1577) / 10;
                    }
                }
                lastPower1577 = Pdbm;
                if (pon.range == PonRange.Range0) {
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 23.3579f;
                } else if (pon.range == PonRange.Range1) {
                    range = 6;
                    adc_percnet = -23.3579f;
                    offset_dbm = 23.3579f;
                } else if (pon.range == PonRange.Range2) {
                    range = 6;
                    adc_percnet = -47.4472f;
                    offset_dbm = 23.3579f;
                } else {
                    range = 6;
                    adc_percnet = 0;
                    offset_dbm = 23.3579f;
                }
                break;
            default:
                adc_percnet = 0;
                offset_dbm = 0;
                break;
        }
        //X（dBm）=10lgx+阶数偏置+衰减
        float tempValue = (float) Math.log10(Pdbm) - range;
        tempValue = tempValue * 10 + adc_percnet + offset_dbm;

        NewPonOpenApi.PonUiValueBean ponValue = new NewPonOpenApi.PonUiValueBean();
        ponValue.dbmValue = tempValue;
        // mwValue is first 10^(dBm/10) times 1e6, which is milliwatts scaled by a million, i.e.
        // nanowatts; the branches below rescale it into a readable unit.
        ponValue.wavelength = pon.wavelength;

        //X（mw）= Math.pow(10, tempValue / 10f)
        ponValue.mwValue = (float) Math.pow(10, tempValue / 10f) * 1000000f;

        //根据mW自动切换单位
        if (ponValue.mwValue < 1000) {
            // Values below 1000 stay in nW. -30 dBm gives 1000 and so becomes 1 uW; 0 dBm gives
            // 1e6 and becomes 1 mW.
            ponValue.wUnit = "nW";
        } else if (ponValue.mwValue >= 1000 && ponValue.mwValue < 1000000) {
            ponValue.mwValue = ponValue.mwValue / 1000f;
            ponValue.wUnit = "uW";
        } else if (ponValue.mwValue >= 1000000) {
            ponValue.mwValue = ponValue.mwValue / 1000000;
            ponValue.wUnit = "mW";
        }
        // Reports through the listener field set by pollFrames, not the parameter of analyzeFrame.
        listener.onPonUiValue(ponValue);
    }

    public void setCalibrationEnabled(boolean enabled) {
        // Writes the whole record to the file at once, so the flag survives the reload at the next
        // construction.
        calibration.enabled = enabled;
        saveCalibration();
    }

    public boolean resetCalibration() {
        // Replaces the shared record with defaults and writes them out; the result is
        // saveCalibration's.
        calibration = new CalibrationData();
        return saveCalibration();
    }

    public boolean calibrate(int step, float setValue, PonSample validPon) {
        // setValue arrives in dBm and is divided by 10, so that 10^setValue*1e6 is on the same
        // nanowatt scale that translateUnit produces.
        setValue = setValue / 10;
        //消光流程
        if (validPon.range == PonRange.Range3 && step == 0) {
            switch (validPon.wavelength) {
                case Wave1310:
                    calibration.offset1310 = validPon.adValue;
                    return true;
                case Wave1270:
                    calibration.offset1270 = validPon.adValue;
                    return true;
                default:

                    return false;
            }
        }
        if (validPon.range == PonRange.Range2 && step == 0) {
            switch (validPon.wavelength) {
                case Wave1490:
                    calibration.offset1490 = validPon.adValue;
                    return true;
                case Wave1550:
                    calibration.offset1550 = validPon.adValue;
                    return true;
                case Wave1577:
                    calibration.offset1577 = validPon.adValue;
                    return true;
                default:

                    return false;
            }
        }

        // Step 1 derives the factor as target power over the offset-corrected AD value. A target
        // of -10 dBm gives setValue -1 and 10^-1*1e6 = 100000; with adValue 5000 and offset 1000,
        // the factor is 100000/4000 = 25.
        if (validPon.range == PonRange.Range2 && step == 1) {

            switch (validPon.wavelength) {
                case Wave1310:
                    //setValue为dBm/10，按 10^(dBm/10) * 1000000 计算
                    calibration.factor1310 = (float) ((Math.pow(10, setValue) * 1000000)) / (validPon.adValue - calibration.offset1310);
                    return true;
                case Wave1270:
                    calibration.factor1270 = (float) ((Math.pow(10, setValue) * 1000000)) / (validPon.adValue - calibration.offset1270);
                    return true;
                default:
                    return false;
            }
        }
        // For 1550, 1577 and 1490, the factor is taken at Range1 and divides the raw AD value
        // without subtracting the offset.
        if (validPon.range == PonRange.Range1 && step == 1) {

            switch (validPon.wavelength) {
                case Wave1550:
                    calibration.factor1550 = (float) ((Math.pow(10, setValue) * 1000000)) / (validPon.adValue);
                    return true;
                case Wave1577:
                    calibration.factor1577 = (float) ((Math.pow(10, setValue) * 1000000)) / (validPon.adValue);
                    return true;
                case Wave1490:
                    calibration.factor1490 = (float) ((Math.pow(10, setValue) * 1000000) / validPon.adValue);
                    return true;
                default:

                    return false;
            }
        }
        // Any other pairing of step and range is rejected.
        return false;
    }

    public boolean isCalibrationEnabled() {
        return calibration.enabled;
    }

    public boolean saveCalibration() {
        // Returns false only when no record exists; the outcome of the write itself is not
        // checked.
        if (calibration == null) return false;
        String ret = JsonUtils.toJson(calibration);
        File file = new File("data2/PonCalibFile");
        CommandRunner.run("chmod 666 /data2/PonCalibFile");
        FileUtil.writeFile(file, ret, false);
        return true;
    }

    public void stopReading() {
        // pollFrames exits within one 23 ms poll once it sees this.
        beginReader = false;
    }


}
