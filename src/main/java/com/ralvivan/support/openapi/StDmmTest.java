/*
 * Exposes a digital multimeter through one lazily created instance that holds a DmmOperations from
 * DmmManager. Call dmmInit first: every measurement and safety check is guarded by the static
 * iniState flag. When that flag is false, measurements return null and safety checks return true.
 * dmmStop closes the meter and drops both the operations object and the singleton, so the next
 * getInstance builds a new one.
 */
package com.ralvivan.support.openapi;

import app.device.dmm.DmmManager;
import app.device.dmm.DmmOperations;

public class StDmmTest {
    /**
     * Static and public, so the flag is shared with any code that reads or writes it, not held per
     * instance.
     */
    public static boolean iniState = false;
    public static StDmmTest mStDmmTest=null;

    public static StDmmTest getInstance(){
        if (mStDmmTest==null){
            mStDmmTest=new StDmmTest();
        }
        return mStDmmTest;
    }
    private StDmmTest(){
        dmmCommander = DmmManager.getInstance();
    }

    // 测试设备是否存在
    public boolean checkDmmExist() {
        return dmmCommander.isDriverPresent();
    }

    /**
     * 初始化电表
     * @return
     * true  ：成功  false 失败
     */
    public boolean dmmInit() {
        // Powers the meter and starts its serial port.
        iniState = dmmCommander.reconnect();
        // iniState is whatever reconnect reports. A failed reconnect therefore leaves every
        // measurement method returning null.
        return iniState;
    }

    /**
     * 按量程测量回路电阻
     * @param phase
     * @return
     */
    public DmmResult dmmJLr(int phase) {
        // Each measurement follows the same pattern: it delegates only when the meter was
        // initialized, and otherwise returns null instead of throwing.
        if (dmmCommander != null && iniState) {
            return dmmCommander.measureResistanceRange(phase);
        }

        return  null;
    }

    /**
     * 回路电阻测试
     * @return
     */
    public DmmResult dmmLoopResistanceTest() {
        if (dmmCommander != null && iniState) {
            return dmmCommander.measureResistance();
        }

        return null;
    }

    /**
     * 获取电容值
     * @return
     */
    public DmmResult dmmCapacityTest() {
        if (dmmCommander != null && iniState) {
            return dmmCommander.measureCapacitance();
        }

        return null;
    }

    /**
     * 直流电测量
     * @return
     */
    public DmmResult dmmDirectCurrentTest() {
        if (dmmCommander != null && iniState) {
            return dmmCommander.measureDcVoltage();
        }

        return null;
    }


    /**
     * 返回交流电流
     * @return
     */
    public DmmResult dmmAlternatingCurrentTest() {
        if (dmmCommander != null && iniState) {
            return dmmCommander.measureAcVoltage();
        }

        return null;
    }


    /**
     * 返回绝缘阻抗
     * @return
     */
    public DmmResult dmmInsulationTest() {
        if (dmmCommander != null && iniState) {
            return dmmCommander.measureInsulation();
        }

        return  null;
    }

    /**
     * 关闭电表
     * @return
     */
    public boolean dmmStop() {
        boolean stopResult;

        // Only a successful init leads to a real close. After this branch, the old instance's
        // dmmCommander is null, and the next getInstance creates a fresh instance.
        if (dmmCommander != null && iniState) {
            stopResult = dmmCommander.close();
           dmmCommander = null;
            iniState = false;
            mStDmmTest=null;
            return stopResult;
        }
        // If init never succeeded, nothing is closed, the instance and its dmmCommander are kept,
        // and the method reports true.
        iniState = false;
        return  true;
    }


    /**
     * 返回是否异常现象
     * @return
     */
    public boolean ifSaftExit() {
        if (dmmCommander != null&&iniState) {
            return dmmCommander.checkSafetyStatus();
        }
        // When the meter is not initialized, this reports true without asking the device.
        return true;
    }
    /**
     * 返回是否异常现象
     * @return
     */
    public boolean jzIsSaftExit() {
        if (dmmCommander != null&&iniState) {
            return dmmCommander.checkSafetyAlarm();
        }
        return true;
    }


    public enum DmmReslutState {
        normal,
        abnormal
    }

    public enum DmmResultType {
        dc,//直流电信息
        ac,//交流电信息
        cp,
        is,//绝缘信息
        lr,
        j100lr,
        j600lr,
        j1000lr,
        j2000lr,
        j5600lr,
        j10000lr,
        j20000lr,
    }

    public static class DmmResult {
        @Override
        public String toString() {
            return "DmmResult=\n"
                    +"{\n"
                    +"  type=" + type + ", \n"
                    +"  state=" + state + ", \n"
                    +"  value=" + value + ", \n"
                    +"  unit='" + unit + "', \n"
                    +"  abnoralInfo='" + abnoralInfo + "'\n"
                    +"}";
        }

        public DmmResultType type;
        public DmmReslutState state;
        public double value;
        public String unit;
        public String abnoralInfo;


    }

    /**
     * Set in the private constructor and cleared only by a successful dmmStop.
     */
    private DmmOperations dmmCommander;
}
