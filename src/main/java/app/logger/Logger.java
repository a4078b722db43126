/*
 * Routes app logging through the orhanobut Logger using two adapters. One prints formatted output
 * to logcat when the debug flag allows it; the other writes every entry as CSV into numbered files
 * under a "logger" folder. File writes are queued as messages to a dedicated HandlerThread, so
 * disk I/O happens there rather than on the caller's thread. init must be called before logging,
 * and it also installs CrashHandler. deleteExpiredLogs prunes the same folder on a background
 * thread.
 */
package app.logger;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public final class Logger {
    //deleteExpiredLogs
    public static void deleteExpiredLogs(final Context context, final long oldFileDurationMillis) {
        new Thread() {
            @Override
            public void run() {
                File extroSave = context.getExternalFilesDir(null);
                if (extroSave == null) {
                    extroSave = context.getFilesDir();
                }
                String folderPath = extroSave.getAbsolutePath() + "/logger/";
                File file = new File(folderPath);
                deleteOldFiles(file, oldFileDurationMillis);
            }
        }.start();
    }

    /**
     * Each call adds another pair of adapters, so calling init twice sends every line twice to
     * each destination. isDebug gates only the logcat adapter; the file adapter accepts every
     * priority.
     */
    public static void init(Context context, String tag, boolean isDebug) {
        FormatStrategy config = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(3)
                .methodOffset(1)
                .logStrategy(new TagPrefixAdapter())
                .tag(tag)
                .build();
        LogAdapter adapter = new AndroidLogAdapter(config) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return isDebug ;
            }
        };
        com.orhanobut.logger.Logger.addLogAdapter(adapter);
        //添加文件
        File extroSave = context.getExternalFilesDir(null);
        if (extroSave == null) {
            extroSave = context.getFilesDir();
        }
        FileLogAdapter fileAdapter = new FileLogAdapter(extroSave.getAbsolutePath(), tag);
        com.orhanobut.logger.Logger.addLogAdapter(fileAdapter);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
    }

    /**
     * Recurses into subdirectories but deletes only files, never directories. A missing path or a
     * non-directory is logged as an error and skipped. Example: with oldFileDurationMillis =
     * 604800000 (seven days), a file last modified eight days ago is deleted. A failed deletion is
     * logged and the scan continues.
     */
    public static void deleteOldFiles(File file, long oldFileDurationMillis) {
        if (!file.exists() || !file.isDirectory()) {
            logError("emptyFolder", "delete file " + file.getAbsolutePath() + "failed!");
            return;
        }
        File[] files = file.listFiles();
        if (files.length == 0) {
            return;
        }
        for (File inFile : files) {
            if (inFile.isDirectory()) {
                //递归删除
                deleteOldFiles(inFile, oldFileDurationMillis);
                continue;
            }
            if (System.currentTimeMillis() - inFile.lastModified() > oldFileDurationMillis) {
                if (!inFile.delete()) {
                    logError("emptyFolder", "delete file " + inFile.getAbsolutePath() + "failed!");
                }
            }
        }
    }

    /**
     * The wrappers below apply the tag through t(tag), which lasts for the next log call only, or
     * through log(priority, tag, message, throwable). logInfoThrowable logs at error level and
     * logThrowable at info level, both with an empty message.
     */
    public static void logObject(String tag, String object) {
        com.orhanobut.logger.Logger.t(tag).d(object);
    }

    public static void logObjectWithThrowable(String tag, String object, Throwable e) {
        com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.DEBUG, tag, object, e);
    }

    public static void logThrowable(String tag, Throwable e) {
        com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.INFO, tag, "", e);
    }

    public static void logMap(String tag, Map<String, String> map) {
        com.orhanobut.logger.Logger.t(tag).d(map);
    }

    public static void logInfo(String tag, String info) {
        com.orhanobut.logger.Logger.t(tag).i(info);
    }

    public static void logInfoWithThrowable(String tag, String error, Throwable throwable) {
        com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.INFO, tag, error, throwable);
    }

    public static void logInfoThrowable(String tag, Throwable throwable) {
        com.orhanobut.logger.Logger.t(tag).e(throwable, "");
    }

    public static void logVerbose(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).v(msg, new Object[0]);
    }

    public static void logVerboseWithThrowable(String tag, String msg, Throwable throwable) {
        com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.VERBOSE, tag, msg, throwable);
    }

    public static void logDebug(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).d(msg);
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable throwable) {
        com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.DEBUG, tag, msg, throwable);
    }

    public static void logError(String tag, String error) {
        com.orhanobut.logger.Logger.t(tag).e(error);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        com.orhanobut.logger.Logger.t(tag).e(throwable, msg);
    }

    public static void logWarning(String tag, String warn) {
        com.orhanobut.logger.Logger.t(tag).w(warn, new Object[0]);
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable throwable) {
        com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.WARN, tag, msg, throwable);
    }

    /**
     * Prefixes each logcat tag with a digit 0–9 that differs from the previous line's digit. A
     * random 4 after a 4 becomes 5, and a 9 after a 9 wraps to 0.
     */
    private static class TagPrefixAdapter implements LogStrategy {
        private int lastRandom = 0;

        private String nextRandom() {
            int next = (int) (Math.random() * 10);
            if (next == lastRandom) {
                next = (next + 1) % 10;
            }
            lastRandom = next;
            return String.valueOf(next);
        }

        @Override
        public void log(int priority, String tag, String message) {
            String newTag = nextRandom() + tag;
            Log.println(priority, newTag, message);
        }
    }

    /**
     * Each instance starts its own writer thread in the constructor and hands CSV-formatted lines
     * to it through a HandlerLogAdapter.
     */
    public static class FileLogAdapter implements LogAdapter {
        private final FormatStrategy logger;
        /**
         * 500 × 1024 = 512000 bytes; once the newest log file reaches this size, writing moves to
         * a new file.
         */
        private static final int MAX_FILE_SIZE = 500 * 1024;

        @Deprecated
        FileLogAdapter() {
            this(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        }

        FileLogAdapter(String folderPath, String tag) {
            CsvFormatStrategy.Builder configBuilder = CsvFormatStrategy.newBuilder();
            String loggerFolder = folderPath + File.separatorChar + "logger";
            HandlerThread fileLoggerThread = new HandlerThread("AndroidFileLogger." +
                    loggerFolder);
            fileLoggerThread.start();
            HandlerLogAdapter.FileWriterHandler logHandler = new HandlerLogAdapter.FileWriterHandler(fileLoggerThread.getLooper(),
                    loggerFolder,
                    MAX_FILE_SIZE);
            configBuilder.logStrategy(new HandlerLogAdapter(logHandler));
            configBuilder.tag(tag);
            logger = configBuilder.build();
        }

        @Override
        public void log(int priority, String tag, String message) {
            logger.log(priority, tag, message);
        }

        @Override
        public boolean isLoggable(int level, String tag) {
            return true;
        }
    }

    private static class HandlerLogAdapter implements LogStrategy {
        private final Handler handler;

        public HandlerLogAdapter(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void log(int level, String tag, String message) {
            // The tag argument is not forwarded, since CsvFormatStrategy has already written it
            // into the line; what carries the level and obj carries the line.
            handler.sendMessage(handler.obtainMessage(level, message));
        }

        static class FileWriterHandler extends Handler {
            private final String folderPath;
            private final int maxFileSize;

            FileWriterHandler(Looper looper, String folderPath, int maxFileSize) {
                super(looper);
                this.folderPath = folderPath;
                this.maxFileSize = maxFileSize;
            }

            /**
             * Scans logs_0.csv, logs_1.csv and so on up to the first missing index. It returns the
             * highest existing file if that file is under maxFileSize, otherwise the missing one.
             * Example: logs_0 and logs_1 exist and logs_1 is 600000 bytes, so logs_2.csv is
             * returned; at 1000 bytes logs_1 would be reused.
             */
            private File createLogFile(String folderPath, final String filePrefix) {
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                int newFileCount = 0;
                File newFile;
                File existingFile = null;
                newFile = new File(folder, String.format("%s_%s.csv", filePrefix, newFileCount));
                while (newFile.exists()) {
                    existingFile = newFile;
                    newFileCount++;
                    newFile = new File(folder, String.format("%s_%s.csv", filePrefix, newFileCount));
                }
                if (existingFile != null) {
                    if (existingFile.length() >= maxFileSize) {
                        return newFile;
                    }
                    return existingFile;
                }
                return newFile;
            }

            private void writeLine(FileWriter fw, String line) throws IOException {
                fw.append(line);
            }

            @Override
            public void handleMessage(Message msg) {
                String content = (String) msg.obj;

                File logFile = createLogFile(folderPath, "logs");

                FileWriter fileWriter = null;
                try {
                    fileWriter = new FileWriter(logFile, true);

                    writeLine(fileWriter, content);

                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    if (fileWriter != null) {
                        try {
                            /* fail safe */
                            fileWriter.flush();
                            fileWriter.close();
                        } catch (IOException e1) { /* fail silently */ }
                    }
                }
            }
        }
    }
}
