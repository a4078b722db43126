/*
 * Collects usage events and ships them as JSON bytes to a server over LcProtocol. Each report
 * method builds a Report of a function, an operation, the current time and an optional value,
 * serializes it and offers it to a bounded queue. One daemon thread, started by the first
 * getInstance, takes reports and sends them over an LcClient on the FunctionStatistic channel.
 * After a failed open or send, that thread closes the client and waits a minute before
 * reconnecting. Report also parses the bytes back, which GatherStub uses on the receiving side.
 */
package app.gather;

import android.os.SystemClock;

import transport.frame.GatherCallbacks;
import transport.frame.LcProtocol;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.SenterLog;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class GatherProxy {
    private final static String TAG = "GatherProxyInSdk";
    private static GatherProxy instance;
    /**
     * Bounded at 1000 reports. offer drops a new report without blocking when the queue is full,
     * so reporting never stalls the caller.
     */
    private ArrayBlockingQueue<byte[]> reportQueue = new ArrayBlockingQueue<byte[]>(1000);
    /**
     * The only consumer of reportQueue. It loops forever, one outer pass per connection.
     */
    private Thread uploadThread = new Thread() {
        @Override
        public void run() {
            // survives reconnects so that a report whose sending failed is sent again
            byte[] pending = null;
            while (true) {
                // A fresh client is made on every outer pass. Its callbacks ignore errors and
                // incoming data, since this side only sends.
                LcProtocol.LcClient client = LcProtocol.LcClient.create(GatherStub.STAT_FUNCTION, new GatherCallbacks.ClientCallbacks.ClientListener() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onData(byte[] bytes) {

                    }
                });
                try {
                    try {
                        // If open throws, the inner loop never runs. The thread then logs, closes
                        // the client and sleeps a minute.
                        client.open();
                        while (true) {
                            // pending is set before send and cleared only after it
                            // returns. A report whose send threw is therefore sent first on the
                            // next connection.
                            if (pending != null) {
                                // A throw from this resend goes to the outer catch and ends the
                                // connection, with pending still set for the next one.
                                client.send(pending);
                            }

                            try {
                                // Blocks until a report is available, so the thread stays idle
                                // when nothing is reported.
                                pending = reportQueue.take();
                                if (pending != null) {
                                    client.send(pending);
                                    if (SenterLog.isEnabled())
                                        SenterLog.info(TAG, "send:" + CommandDispatcher.ByteUtils.bytesToHex(pending));
                                    pending = null;
                                }
                            } catch (Exception e) {
                                // A failure from send or an interrupted take leaves the inner
                                // loop. The loop then starts again, and with pending still set the
                                // resend at the top throws and closes this connection.
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Logged both after a failed open and after a connection that broke while
                    // sending.
                    if (SenterLog.isEnabled())
                        SenterLog.info(TAG, "no sdk server found");
                } finally {
                    client.close();
                }
                // Waits a full minute before reconnecting, even if the connection had worked for a
                // long time.
                SystemClock.sleep(60 * 1000);
            }
        }
    };

    /**
     * Synchronized, so only one proxy and one upload thread are created. The thread is started
     * here, right after construction, and never again.
     */
    public synchronized static GatherProxy getInstance() {
        if (instance == null) {
            instance = new GatherProxy();
            instance.startThread();
        }
        return instance;
    }

    private GatherProxy() {
    }

    private synchronized void startThread() {
        // Daemon, so the endless upload loop does not keep the process alive.
        uploadThread.setDaemon(true);
        uploadThread.start();
    }

    /**
     * Every report method follows these steps: stamp the current time, build the report, serialize
     * it and offer it. Any exception is only logged, and that report is lost.
     */
    public void reportAdInit() {
        try {
            Report report = Report.create(Report.FunctionType.Xdsl, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportAdInit", e);
        }
    }

    /**
     * Pon GetValue report carrying the caller's string under KEY_VALUE.
     */
    public void reportPonGetValue(String value) {
        try {
            Report report = Report.createWithValue(Report.FunctionType.Pon, Report.OperationType.GetValue, new Timestamp(System.currentTimeMillis()), value);
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportPonGetValue", e);
        }
    }

    /**
     * Barcode is the only function sent here with the BarcodeScan operation.
     */
    public void reportBarcodeScan() {
        try {
            Report report = Report.create(Report.FunctionType.Barcode, Report.OperationType.BarcodeScan, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportBarcodeScan", e);
        }
    }

    /**
     * Speed test values are filed under the Giga function with GetValue.
     */
    public void reportSt327SpeedTestValue(String value) {
        try {
            Report report = Report.createWithValue(Report.FunctionType.Giga, Report.OperationType.GetValue, new Timestamp(System.currentTimeMillis()), value);
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportSt327SpeedTestValue", e);
        }
    }

    /**
     * Dmm Init and Stop form a pair, sent by this method and reportDmmStop.
     */
    public void reportDmmInit() {
        try {
            Report report = Report.create(Report.FunctionType.Dmm, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportDmmInit", e);
        }
    }

    public void reportDmmStop() {
        try {
            Report report = Report.create(Report.FunctionType.Dmm, Report.OperationType.Stop, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportDmmStop", e);
        }
    }

    /**
     * Fsm Init report. The matching Stop is sent by reportFsmStop.
     */
    public void reportFsmInit() {
        try {
            Report report = Report.create(Report.FunctionType.Fsm, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportFsmInit", e);
        }
    }

    public void reportFsmStop() {
        try {
            Report report = Report.create(Report.FunctionType.Fsm, Report.OperationType.Stop, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportFsmStop", e);
        }
    }

    /**
     * Lookfor Init report. Its Stop counterpart is reportLookForStop.
     */
    public void reportLookForInit() {
        try {
            Report report = Report.create(Report.FunctionType.Lookfor, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportLookForInit", e);
        }
    }

    public void reportLookForStop() {
        try {
            Report report = Report.create(Report.FunctionType.Lookfor, Report.OperationType.Stop, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportLookForStop", e);
        }
    }

    /**
     * Onu Init report, paired with reportOnuStop.
     */
    public void reportOnuInit() {
        try {
            Report report = Report.create(Report.FunctionType.Onu, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportOnuInit", e);
        }
    }

    public void reportOnuStop() {
        try {
            Report report = Report.create(Report.FunctionType.Onu, Report.OperationType.Stop, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportOnuStop", e);
        }
    }


    /**
     * Pon Init report. Pon values go separately through reportPonGetValue.
     */
    public void reportPonInit() {
        try {
            Report report = Report.create(Report.FunctionType.Pon, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportOnuInit", e);
        }
    }

    /**
     * RedLight Init report, paired with reportRedLightStop.
     */
    public void reportRedLightInit() {
        try {
            Report report = Report.create(Report.FunctionType.RedLight, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportRedLightInit", e);
        }
    }

    public void reportRedLightStop() {
        try {
            Report report = Report.create(Report.FunctionType.RedLight, Report.OperationType.Stop, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportRedLightStop", e);
        }
    }

    /**
     * Speed test Init and Stop both use the Giga function, like its value report.
     */
    public void reportSt327SpeedTestInit() {
        try {
            Report report = Report.create(Report.FunctionType.Giga, Report.OperationType.Init, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportSt327SpeedTestInit", e);
        }
    }

    public void reportSt327SpeedTestStop() {
        try {
            Report report = Report.create(Report.FunctionType.Giga, Report.OperationType.Stop, new Timestamp(System.currentTimeMillis()));
            reportQueue.offer(report.toBytes());
        } catch (Exception e) {
            SenterLog.info(TAG, "reportSt327SpeedTestStop", e);
        }
    }


    /**
     * Immutable record of one usage event. toBytes writes it as a JSON object with five keys, and
     * parse reads that form back.
     */
    public static final class Report {

        /**
         * Numeric code written under KEY_VERSION. Only GuangDong, code 2, is written, and only
         * GuangDong is accepted by parse.
         */
        public enum ReportVersion {
            GuangDongDemo(1),
            GuangDong(2);
            private final int version;

            /**
             * Linear search by code. An unknown code gives null.
             */
            static ReportVersion fromCode(int code) {
                for (ReportVersion v : values()) {
                    if (v.getVersion() == code) {
                        return v;
                    }
                }
                return null;
            }

            ReportVersion(int code) {
                version = code;
            }

            public int getVersion() {
                return version;
            }
        }

        /**
         * Each constant carries the string stored under KEY_FUNCTION, and fromName maps that
         * string back.
         */
        public enum FunctionType {
            Barcode("F_Barcode"),
            Xdsl("F_Xdsl"),
            Pon("F_Pon"),
            RedLight("F_RedLight"),
            Lookfor("F_Lookfor"),
            Dmm("F_Dmm"),
            Fsm("F_Fsm"),
            Onu("F_Onu"),
            Giga("F_Giga");
            private final String mFuncType;

            /**
             * Exact, case-sensitive match on the stored string. A null or unknown name gives null.
             */
            static FunctionType fromName(String functionName) {
                if (functionName == null)
                    return null;
                FunctionType[] types = FunctionType.values();
                for (int i = 0; i < types.length; i++) {
                    if (types[i].getFuncType().equals(functionName)) {
                        return types[i];
                    }
                }
                return null;
            }

            FunctionType(String _FuncType) {
                mFuncType = _FuncType;
            }

            public final String getFuncType() {
                return mFuncType;
            }
        }

        /**
         * Strings stored under KEY_OPERATION, mapped back by fromName in the same way as
         * FunctionType.
         */
        public enum OperationType {
            Init("O_Init"),
            BarcodeScan("O_BarcodeScan"),
            GetValue("O_GetValue"),
            Stop("O_Stop");
            private final String mFuncType;

            static OperationType fromName(String functionName) {
                if (functionName == null)
                    return null;
                OperationType[] types = OperationType.values();
                for (int i = 0; i < types.length; i++) {
                    if (types[i].getFuncType().equals(functionName)) {
                        return types[i];
                    }
                }
                return null;
            }

            OperationType(String _FuncType) {
                mFuncType = _FuncType;
            }

            public final String getFuncType() {
                return mFuncType;
            }
        }

        private static final String KEY_VERSION = "Key4Version";
        private static final String KEY_FUNCTION = "Key4Function";
        private static final String KEY_OPERATION = "Key4Operation";
        private static final String KEY_TIME = "Key4Time";
        private static final String KEY_VALUE = "Key4Value";
        /**
         * Always GuangDong. toBytes writes that code directly instead of reading this field.
         */
        private final ReportVersion version = ReportVersion.GuangDong;
        private final FunctionType function;
        private final OperationType operation;
        private final Date time;
        private final String value;

        /**
         * Report Construct
         *
         * @param type ,What kind of function is called
         * @param ot   ,Operation in the function called
         * @param ts   Timestamp
         */
        private Report(FunctionType type, OperationType ot, final Date ts, final String _value) {
            function = type;
            operation = ot;
            time = ts;
            value = _value;
        }

        static Report create(FunctionType type, OperationType ot, final Date ts) {
            // Reports without a value carry an empty string, so KEY_VALUE is present in every
            // serialized report.
            return createWithValue(type, ot, ts, "");
        }

        static Report createWithValue(FunctionType type, OperationType ot, final Date ts, final String _value) {
            return new Report(type, ot, ts, _value);
        }

        /**
         * Decodes the bytes with the platform default charset and reads the version. Any missing
         * key, an unknown function or operation, or another version gives null. Example:
         * Key4Version 1 maps to GuangDongDemo and returns null.
         */
        static public final Report parse(final byte[] data) {
            try {
                String s = new String(data);
                JSONObject jo = new JSONObject(s);
                int version = jo.getInt(Report.KEY_VERSION);
                FunctionType fct;
                OperationType opt;
                Date time;
                String vlue;
                // A code that matches no constant makes fromCode return null. Switching on null
                // throws NullPointerException, and the general catch turns that into a null
                // result.
                switch (ReportVersion.fromCode(version)) {
                    case GuangDong:
                        fct = FunctionType.fromName(jo.getString(Report.KEY_FUNCTION));
                        if (fct == null) {
                            return null;
                        }
                        opt = OperationType.fromName(jo.getString(Report.KEY_OPERATION));
                        if (null == opt)
                            return null;
                        // Milliseconds since the epoch, as toBytes writes them.
                        time = new Date(jo.getLong(Report.KEY_TIME));
                        // getString throws when KEY_VALUE is absent, so such input is rejected,
                        // not given a default.
                        vlue = jo.getString(Report.KEY_VALUE);
                        return new Report(fct, opt, time, vlue);

                    default:
                        return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public FunctionType getFunction() {
            return function;
        }

        public OperationType getOperation() {
            return operation;
        }

        public Date getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }

        public ReportVersion getVersion() {
            return version;
        }


        /**
         * Writes the version code, both type strings, the time in milliseconds and the value,
         * encoded with the platform default charset to match parse. A JSON error yields an empty
         * array, which the upload thread still takes and sends.
         */
        public byte[] toBytes() {
            JSONObject jo;
            try {
                jo = new JSONObject();
                jo.put(KEY_VERSION, ReportVersion.GuangDong.getVersion());
                jo.put(KEY_FUNCTION, function.getFuncType());
                jo.put(KEY_OPERATION, operation.getFuncType());
                jo.put(KEY_TIME, time.getTime());
                jo.put(KEY_VALUE, value);
                String s = jo.toString();
                if (s != null) {
                    return s.getBytes();
                } else {
                    return new byte[0];
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new byte[0];

        }

        @Override
        public String toString() {
            // Leaves out the value and prints the time in the Date's own string form.
            return "Report Version:" + version.version + " function:" + function.mFuncType + " operation:" + operation.mFuncType + " data:" + time;
        }
    }

}
