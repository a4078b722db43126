/*
 * Singleton that powers up the optical module, selects a PON wavelength and collects optical power
 * readings. start configures OpticalPowerHelper and registers onNewPowerReceived, which queues
 * only readings for the currently selected wavelength. getPower then clears the queue and waits up
 * to 20 seconds for a fresh reading, and stop uninitializes the helper. start must succeed first,
 * otherwise getPower throws IllegalStateException. stop leaves orderedReporting and
 * orderedWaveLengthBase as they were.
 */
package com.ralvivan.support.openapi;

import app.gather.GatherProxy;
import app.wavelength.OpticalPowerHelper;
import app.wavelength.PonWaveLength;
import app.wavelength.PowerReading;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 光模块控制类
 */
public final class StPonTest {
    private final OpticalPowerHelper mOpticalPowerHelper = OpticalPowerHelper.getInstance();

    /**
     * Created lazily by the synchronized getInstance.
     */
    static StPonTest mSinglton;//单例对象;

    //光波长枚举
    public enum WaveLength {
        WL850nm(850),
        WL1300nm(1300),
        WL1310nm(1310),
        WL1490nm(1490),
        WL1550nm(1550),
        WL1577nm(1577),
        WL1625nm(1625),
        WL1270nm(1270),
        /**
         * Each constant's number is passed unchanged to PonWaveLength.fromNm; a value it maps to
         * null makes start return false.
         */
        WL14901577nm(14901577);

        private int mWaveLenthByNm;

        WaveLength(int waveLenthByNm) {
            this.mWaveLenthByNm = waveLenthByNm;
        }

        public int getWaveLenthByNm() {
            return mWaveLenthByNm;
        }
    }

    //光功率
    public static final class OpticalPower {
        private WaveLength wavelength;
        private double dbm;

        private OpticalPower(WaveLength wavelength, double powerByDbm) {
            this.wavelength = wavelength;
            this.dbm = powerByDbm;
        }

        /**
         * 获取光功率(以dbm为单位)。
         *
         * @return 光功率(以dbm为单位)
         */
        public double getPowerByDbm() {
            return dbm;
        }

        public WaveLength getWaveLenth() {
            return wavelength;
        }
    }

    private StPonTest() {

    }

    public static synchronized StPonTest getInstance() {
        if (null == mSinglton)
            mSinglton = new StPonTest();
        return mSinglton;
    }

    /**
     * Capacity 1000. When full, add throws; the listener catches and prints it, and that reading
     * is dropped.
     */
    private final ArrayBlockingQueue<OpticalPower> rslts = new ArrayBlockingQueue<>(1000);
    /**
     * Set once startReading has registered the listener; getPower refuses to run while it is
     * false.
     */
    private boolean orderedReporting = false;
    /**
     * The listener drops readings whose wave differs from this, so after a switch no reading of
     * the old wavelength is queued.
     */
    private PonWaveLength orderedWaveLengthBase = null;

    OpticalPowerHelper.PowerListener onNewPowerReceived = new OpticalPowerHelper.PowerListener() {

        @Override
        public void onNewPowerReceived(PowerReading powerReading) {
            if (null == powerReading) {
                return;
            }
            // Waves are compared by reference against the wavelength last selected by start.
            if (null == powerReading.getWave() || powerReading.getWave() != orderedWaveLengthBase)
                return;
            try {
                StPonTest.this.rslts
                        .add(new OpticalPower(powerReading.getWave().toWaveLength(), powerReading.getDbm()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 获取当前光模块上报的PON口光功率。
     *
     * @return 光功率
     */
    public synchronized OpticalPower getPower() {
        if (!mOpticalPowerHelper.isInited() || !orderedReporting)
            throw new IllegalStateException("please invoke start(WaveLength)first");
        OpticalPower result = null;
        if (null != mOpticalPowerHelper)
            if (null != mOpticalPowerHelper && mOpticalPowerHelper.isInited())
                try {
                    // Clearing first means only a reading that arrives after this call is
                    // returned. The result is null if none comes within 20000 ms or the wait is
                    // interrupted.
                    rslts.clear();
                    result = rslts.poll(20000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        return result;
    }

    /**
     * 启动上报。
     *
     * @param wavelength 波长
     * @return <li>true启动上报成功</li> <li>false启动上报失败</li>
     * @throws InterruptedException
     * @throws IllegalStateException
     */
    public synchronized boolean start(WaveLength wavelength) throws InterruptedException {
        try {
            // If fromNm gives null, the IllegalArgumentException is caught below and start returns
            // false without touching the module.
            PonWaveLength setTo = PonWaveLength.fromNm(wavelength.getWaveLenthByNm());
            if (null == setTo) {
                throw new IllegalArgumentException();
            }

            boolean returning = false;

            try {
                if (!mOpticalPowerHelper.isInited()) {
                    // 未初始化
                    mOpticalPowerHelper.init();
                    mOpticalPowerHelper.enablePon();
                    mOpticalPowerHelper.setWaveLength(setTo);
                    orderedWaveLengthBase = setTo;
                    mOpticalPowerHelper.sendReadingState();
                    // 状态检测..可能花时间
                    mOpticalPowerHelper.startReading(onNewPowerReceived);
                    orderedReporting = true;
                    rslts.clear();
                    // Success needs a reading within 2000 ms of clearing the queue. If the module
                    // reports nothing for 2 seconds, returning stays false and the finally block
                    // uninitializes it.
                    returning = rslts.poll(2000, TimeUnit.MILLISECONDS) != null;
                } else {
                    if (!orderedReporting) {
                        // 未启动监听
                        mOpticalPowerHelper.startReading(onNewPowerReceived);
                        orderedReporting = true;
                    }

                    // Re-selects the wavelength only when it changed; the same wavelength again
                    // returns true at once with no wait.
                    if (orderedWaveLengthBase != setTo) {
                        // 需要切换波长
                        mOpticalPowerHelper.setWaveLength(setTo);
                        orderedWaveLengthBase = setTo;
                        mOpticalPowerHelper.sendReadingState();
                        // 等待上报时被中断则不关闭模块
                        returning = true;
                        // returning was already set to true, so an InterruptedException from this
                        // poll skips the assignment and the finally block keeps the module on.
                        rslts.clear();
                        returning = rslts.poll(2000, TimeUnit.MILLISECONDS) != null;
                    } else {
                        // 不需要切换波长
                        returning = true;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();
                returning = false;
            } catch (IOException e) {
                e.printStackTrace();
                returning = false;
            } finally {
                // Any false outcome, from a timeout, an IOException or an empty poll, shuts the
                // module down. An interruption on the first-init path also shuts it down, because
                // returning is still false there.
                if (!returning) {
                    mOpticalPowerHelper.uninit();
                }
            }
            if (returning) {

                // PON initialization is reported to GatherProxy only after a successful start.
                GatherProxy.getInstance().reportPonInit();
            }
            return returning;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            return false;
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            throw e1;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            throw e1;
        }
    }

    /**
     * 停止上报。
     */
    public synchronized void stop() {
        // Locks the helper object in addition to this instance while it is uninitialized.
        synchronized (mOpticalPowerHelper) {
            mOpticalPowerHelper.uninit();
        }
    }
}
