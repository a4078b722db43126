/*
 * Drives a multimeter through a DmmCommander. Each measure call puts the wanted measurement type
 * on a queue, then calls pollResult, which takes one type off, asks the driver for the matching
 * reading and maps the response into a DmmResult with a state, value, unit or abnormal text.
 * getInstance hands out one shared manager, and close and closeSafely release its driver and clear
 * that instance. lastType carries the previous measurement from one pollResult to the next, so
 * that leaving AC or lr mode first sends the matching end command. The safety checks and
 * isDriverPresent read the driver's exit status without touching the queue.
 */
package app.device.dmm;

import com.ralvivan.support.openapi.StDmmTest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DmmManager implements DmmOperations {
    private static final String TAG = "DmmHelper";
    /**
     * Shared manager. getInstance creates it when it is null, and both close paths set it back to
     * null.
     */
    public static DmmOperations instance = null;
    /**
     * Holds requested types between a measure call and its pollResult. The queue is FIFO, so
     * pollResult serves the oldest pending type, which need not be the one its own caller just
     * put.
     */
    private BlockingQueue<StDmmTest.DmmResultType> orderQueue = new LinkedBlockingQueue<>();
    /**
     * Created together with the manager and set to null by close and closeSafely, so this manager
     * must not be used after either of them returns true.
     */
    private DmmCommander driver = DmmCommander.create();
    /**
     * Type handled by the previous pollResult that got past its driver calls. The next pollResult
     * reads it to decide whether AC or lr mode must be ended first.
     */
    StDmmTest.DmmResultType lastType;

    /**
     * Lazy creation. After a close has cleared instance, the next call builds a new manager with a
     * new driver.
     */
    public static DmmOperations getInstance() {
        if (instance == null) {
            instance = new DmmManager();
        }
        return instance;
    }

    private DmmManager() {
    }

    /**
     * Drops pending types, closes the driver and clears the shared instance without checking the
     * exit status, and always returns true.
     */
    @Override
    public boolean close() {
        orderQueue.clear();
        String closeLog = "------------>dmmSafeClose" + orderQueue.size();
        driver.close();

        driver = null;
        // Only the shared field is cleared. Callers that still hold this object keep a closed
        // manager whose driver is null.
        instance = null;
        return true;
    }

    /**
     * True when readIfCanExit returns any response, whatever its status. A null response or an
     * interrupted read gives false.
     */
    @Override
    public boolean isDriverPresent() {
        try {
            DmmCommander.Response tempResponse = driver.readIfCanExit();
            if (tempResponse != null) {
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes only when the exit read answers with the Safety status. Otherwise, or on
     * interruption, the driver stays open and false is returned.
     */
    @Override
    public boolean closeSafely() {
        try {
            DmmCommander.Response tempResponse = driver.readIfCanExit();
            if (tempResponse != null && tempResponse.getStatusCode() == DmmCommander.Response.StatusCode.Safety) {
                orderQueue.clear();
                driver.close();

                driver = null;
                instance = null;
                return true;
            }
        } catch (InterruptedException e) {
            // an interrupted check counts as not closed
        }
        return false;
    }

    /**
     * Same exit read and Safety test as closeSafely, but it only reports the result and never
     * closes.
     */
    @Override
    public boolean checkSafetyStatus() {
        try {
            DmmCommander.Response tempResponse = driver.readIfCanExit();
            if (tempResponse != null && tempResponse.getStatusCode() == DmmCommander.Response.StatusCode.Safety) {
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses readJzIsCanExit instead of readIfCanExit. True only for a non-null response whose
     * status is Safety.
     */
    @Override
    public boolean checkSafetyAlarm() {
        try {
            DmmCommander.Response tempResponse = driver.readJzIsCanExit();
            if (tempResponse != null && tempResponse.getStatusCode() == DmmCommander.Response.StatusCode.Safety) {
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues dc and reads at once. If put is interrupted, pollResult still runs and serves
     * whatever type is next in the queue, or returns null when the queue is empty.
     */
    @Override
    public StDmmTest.DmmResult measureDcVoltage() {

        try {
            orderQueue.put(StDmmTest.DmmResultType.dc);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return pollResult();
    }

    /**
     * An interrupted put returns null straight away here instead of going on to pollResult.
     */
    @Override
    public StDmmTest.DmmResult measureAcVoltage() {

        try {
            orderQueue.put(StDmmTest.DmmResultType.ac);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        return pollResult();
    }

    /**
     * Plain lr mode. pollResult sends readEndLr when a later call moves to any other type.
     */
    @Override
    public StDmmTest.DmmResult measureResistance() {

        try {
            orderQueue.put(StDmmTest.DmmResultType.lr);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return pollResult();
    }

    /**
     * A good capacitance reading is reported in nF.
     */
    @Override
    public StDmmTest.DmmResult measureCapacitance() {

        try {
            orderQueue.put(StDmmTest.DmmResultType.cp);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return pollResult();
    }

    /**
     * Synchronized on the manager like pollResult, so a reconnect waits for a running reading to
     * finish, and a reading waits for a reconnect.
     */
    @Override
    public synchronized boolean reconnect() {
        return driver.reconnect();
    }

    /**
     * Maps r to one of seven fixed range types. For example, r = 600 selects j600lr, which
     * pollResult turns into driver.read600lr. Any other value, such as 500, returns null and
     * queues nothing.
     */
    @Override
    public StDmmTest.DmmResult measureResistanceRange(int r) {
        StDmmTest.DmmResultType dmmResultType;
        switch (r) {
            case 100:
                dmmResultType = StDmmTest.DmmResultType.j100lr;
                break;
            case 600:
                dmmResultType = StDmmTest.DmmResultType.j600lr;
                break;
            case 1000:
                dmmResultType = StDmmTest.DmmResultType.j1000lr;
                break;
            case 2000:
                dmmResultType = StDmmTest.DmmResultType.j2000lr;
                break;
            case 5600:
                dmmResultType = StDmmTest.DmmResultType.j5600lr;
                break;
            case 10000:
                dmmResultType = StDmmTest.DmmResultType.j10000lr;
                break;
            case 20000:
                dmmResultType = StDmmTest.DmmResultType.j20000lr;
                break;
            default:
                return null;
        }

        try {
            orderQueue.put(dmmResultType);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return pollResult();
    }

    /**
     * A good insulation reading is reported in MΩ.
     */
    @Override
    public StDmmTest.DmmResult measureInsulation() {

        try {
            orderQueue.put(StDmmTest.DmmResultType.is);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return pollResult();
    }

    /**
     * Takes the oldest queued type, ends AC or lr mode if the previous reading used it, calls the
     * matching driver read and maps the response. The result stays abnormal unless the status fits
     * the type. abnoralInfo then names the cause: a thrown read, a null response, an unmapped
     * status, the other current kind on the line, or OutRange.
     */
    private synchronized StDmmTest.DmmResult pollResult() {
        DmmCommander.Response response = null;
        StDmmTest.DmmResultType currentType = orderQueue.poll();
        // Null when the queue is empty, for example after close cleared it or after another
        // caller's pollResult took this type first.
        if (currentType == null)
            return null;

        StDmmTest.DmmResult dmmResult = new StDmmTest.DmmResult();
        // Abnormal by default, so every early return below and every unmatched status reports
        // abnormal.
        dmmResult.state = StDmmTest.DmmReslutState.abnormal;


        try {
            // Moving from ac to any other type ends AC mode first, while repeating ac sends
            // nothing. Example: ac then dc calls readEndAc before readDc, but dc then ac does not.
            if (currentType != StDmmTest.DmmResultType.ac && lastType == StDmmTest.DmmResultType.ac) {
                driver.readEndAc();
            }
            // Same rule for plain lr. The seven ranged types never set lastType to lr, so moving
            // between them sends no end command.
            if (currentType != StDmmTest.DmmResultType.lr && lastType == StDmmTest.DmmResultType.lr) {
                driver.readEndLr();
            }

            switch (currentType) {

                case ac:
                    dmmResult.type = StDmmTest.DmmResultType.ac;
                    response = driver.readAc();

                    break;
                case dc:
                    dmmResult.type = StDmmTest.DmmResultType.dc;
                    response = driver.readDc();

                    break;
                case cp:
                    dmmResult.type = StDmmTest.DmmResultType.cp;
                    response = driver.readCp();
                    break;

                case j100lr:
                    dmmResult.type = StDmmTest.DmmResultType.j100lr;
                    response = driver.read100lr();
                    break;
                case j600lr:
                    dmmResult.type = StDmmTest.DmmResultType.j600lr;
                    response = driver.read600lr();
                    break;
                case j1000lr:
                    dmmResult.type = StDmmTest.DmmResultType.j1000lr;
                    response = driver.read1000lr();
                    break;
                case j2000lr:
                    dmmResult.type = StDmmTest.DmmResultType.j2000lr;
                    response = driver.read2000lr();
                    break;
                case j5600lr:
                    dmmResult.type = StDmmTest.DmmResultType.j5600lr;
                    response = driver.read5600lr();
                    break;
                case j10000lr:
                    dmmResult.type = StDmmTest.DmmResultType.j10000lr;
                    response = driver.read10000lr();
                    break;
                case j20000lr:
                    dmmResult.type = StDmmTest.DmmResultType.j20000lr;
                    response = driver.read20000lr();
                    break;

                case lr:
                    dmmResult.type = StDmmTest.DmmResultType.lr;

                    response = driver.readLr();
                    break;
                case is:
                    dmmResult.type = StDmmTest.DmmResultType.is;
                    response = driver.readIs();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the end or read commands gets this text, not only an
            // interruption. lastType stays unchanged, so the next call again tries to end the
            // previous mode.
            dmmResult.abnoralInfo = "InterruptedException";
            return dmmResult;
        }
        // Set even when response is null, so a timed-out ac reading still counts as AC mode for
        // the next call.
        lastType = currentType;
        if (response == null) {
            // A null response from the driver is reported as a timeout, and state stays abnormal.
            dmmResult.abnoralInfo = "OutTime";
        } else {
            // If getStatusCode throws IllegalArgumentException, the result is returned abnormal,
            // with the response's command id shown as a number.
            try {
                response.getStatusCode();
            } catch (IllegalArgumentException e) {
                dmmResult.abnoralInfo = "return error data tyep " + (int) response.getCommandId();
                return dmmResult;
            }
            switch (currentType) {
                case ac:
                    // AC needs the AlternatingCurrent status. Positive means DC is on the line
                    // instead, and any other status leaves state abnormal with no text.
                    if (response.getStatusCode() == DmmCommander.Response.StatusCode.AlternatingCurrent) {
                        dmmResult.state = StDmmTest.DmmReslutState.normal;
                        dmmResult.value = Double.valueOf(response.value);
                        dmmResult.unit = "V";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.Positive) {
                        dmmResult.abnoralInfo = "line have Dc";
                    }
                    break;
                case dc:
                    // Both Negtive and Positive are valid DC readings, and the sign comes from the
                    // status, not from value. Example: value 1.5 with Negtive gives -1.5 V, and
                    // with Positive gives 1.5 V. A text of 0.0 with Negtive gives 0.0 rather than
                    // -0.0.
                    if (response.getStatusCode() == DmmCommander.Response.StatusCode.Negtive) {
                        dmmResult.state = StDmmTest.DmmReslutState.normal;
                        if (response.getText().equals("0.0")) {
                            dmmResult.value = 0.0;
                            dmmResult.unit = "V";
                        } else
                            dmmResult.value = Double.valueOf("-" + response.value);
                        dmmResult.unit = "V";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.Positive) {
                        dmmResult.state = StDmmTest.DmmReslutState.normal;
                        dmmResult.value = Double.valueOf(response.value);
                        dmmResult.unit = "V";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.AlternatingCurrent) {
                        dmmResult.abnoralInfo = "line have Ac";
                    }
                    break;
                case cp:
                    // Capacitance, like the resistance and insulation cases below, needs the
                    // Normal status. AlternatingCurrent and Positive report AC or DC present on
                    // the line.
                    if (response.getStatusCode() == DmmCommander.Response.StatusCode.Normal) {
                        dmmResult.state = StDmmTest.DmmReslutState.normal;
                        dmmResult.value = Double.valueOf(response.value);
                        dmmResult.unit = "nF";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.AlternatingCurrent) {
                        dmmResult.abnoralInfo = "line have Ac";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.Positive) {
                        dmmResult.abnoralInfo = "line have Dc";
                    }
                    break;
                // All seven ranged types share plain lr's handling and Ω unit. The range only
                // chose which driver read was used.
                case j100lr:
                case j600lr:
                case j1000lr:
                case j2000lr:
                case j5600lr:
                case j10000lr:
                case j20000lr:
                case lr:
                    if (response.getStatusCode() == DmmCommander.Response.StatusCode.Normal) {
                        dmmResult.state = StDmmTest.DmmReslutState.normal;
                        dmmResult.value = Double.valueOf(response.value);
                        dmmResult.unit = "Ω";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.AlternatingCurrent) {
                        dmmResult.abnoralInfo = "line have Ac";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.Positive) {
                        dmmResult.abnoralInfo = "line have Dc";
                    }
                    break;
                case is:
                    if (response.getStatusCode() == DmmCommander.Response.StatusCode.Normal) {
                        dmmResult.state = StDmmTest.DmmReslutState.normal;
                        dmmResult.value = Double.valueOf(response.value);
                        dmmResult.unit = "MΩ";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.AlternatingCurrent) {
                        dmmResult.abnoralInfo = "line have Ac";
                    } else if (response.getStatusCode() == DmmCommander.Response.StatusCode.Positive) {
                        dmmResult.abnoralInfo = "line have Dc";
                    }
                    break;
            }
            // Runs after the switch, so OutRange replaces any text set above. No case sets normal
            // for OutRange, so state stays abnormal.
            if (response.getStatusCode() == DmmCommander.Response.StatusCode.OutRange) {
                dmmResult.abnoralInfo = "OutRange";
            }

        }
        return dmmResult;
    }


}
