/*
 * Contract for a multimeter: measurement calls that each return one DmmResult, plus calls to
 * reconnect, close, and check the device's exit safety.
 */
package app.device.dmm;

import com.ralvivan.support.openapi.StDmmTest;

public interface DmmOperations {


    StDmmTest.DmmResult measureDcVoltage();

    StDmmTest.DmmResult measureAcVoltage();

    StDmmTest.DmmResult measureResistance();

    StDmmTest.DmmResult measureCapacitance();

    StDmmTest.DmmResult measureResistanceRange(int r);

    StDmmTest.DmmResult measureInsulation();

    boolean close();

    boolean reconnect();

    boolean isDriverPresent();

    boolean closeSafely();

    boolean checkSafetyStatus();

    boolean checkSafetyAlarm();

}
