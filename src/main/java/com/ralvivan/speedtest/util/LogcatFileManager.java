/*
 * Copies this process's logcat output into a daily file in a directory on external storage. A
 * single shared manager, obtained through getInstance, first checks the directory. It then starts
 * a background reader thread that runs a logcat command, keeps the non-empty lines that contain
 * the process id, and appends each one to a log file named for the day. stopLogging tells the
 * thread to finish and drops it, so a later start builds a fresh thread. When its loop ends, the
 * thread closes the process, the reader and the file itself.
 */
package com.ralvivan.speedtest.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.device.system.DeviceFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatFileManager {
    /**
     * Static, so it is shared across the manager; it is set only after ensureLogDir confirms a
     * directory, and it always ends with a slash.
     */
    private static String logDir;
    private static LogcatFileManager instance;
    private LogcatReaderThread logcatThread;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat timeFormat;
    private int pid;

    private LogcatFileManager() {
        this.logcatThread = null;
        this.dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        this.pid = android.os.Process.myPid();
    }

    void ensureLogDir(String logdirPath) {
        File dir = new File(logdirPath);
        // If the directory cannot be created, only a log line is written and logDir keeps whatever
        // value it had before.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.wtf("LogcatFileManager", "目录创建失败-->" + logdirPath);
        } else if (!dir.isDirectory()) {
            throw new IllegalArgumentException("The logcat folder path is not a directory: " + logdirPath);
        } else {
            // For example, a path ending in "Speed-Logcat" is stored as "Speed-Logcat/", while a
            // path that already ends in a slash is kept as it is.
            logDir = logdirPath.endsWith("/") ? logdirPath : logdirPath + "/";
        }
    }

    private void startLogging(String logdirPath) {
        this.ensureLogDir(logdirPath);
        // A Thread can be started only once, so a new reader is built after stopLogging has set
        // this field to null; a second start while a thread is running only writes a log line.
        if (this.logcatThread == null) {
            this.logcatThread = new LogcatReaderThread(String.valueOf(this.pid), logDir);
        }
        if (this.logcatThread.isAlive()) {
            Log.wtf("LogcatFileManager", "已经开始记录log");
        } else {
            this.logcatThread.start();
        }

    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static LogcatFileManager getInstance() {
        if (instance == null) {
            instance = new LogcatFileManager();
        }

        return instance;
    }

    public void stopLogging() {
        if (this.logcatThread != null) {
            this.logcatThread.stopReading();
            this.logcatThread = null;
        }

    }

    public void startDefaultLogging(Context mActivity) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator);
        sb.append("Speed-Logcat");
        this.startLogging(sb.toString());
    }

    /**
     * Same effect as stopLogging, reached through the shared instance.
     */
    public void stopLogger() {
        LogcatFileManager.getInstance().stopLogging();
    }


    /**
     * Owns the logcat process and the output file for one logging session; the running flag is
     * cleared by stopReading and checked both before and after each blocking read.
     */
    private class LogcatReaderThread extends Thread {
        private Process process;
        private BufferedReader reader;
        private boolean running;
        private String filterTag;
        String command;
        private FileOutputStream output;

        LogcatReaderThread(String packagePid, String destinationFolderPath) {
            this.reader = null;
            this.running = true;
            this.command = null;
            this.output = null;
            this.filterTag = packagePid;

            try {
                // Opened in append mode, so restarts on the same day add to one file named with
                // the day in yyyyMMdd form; if opening fails, output stays null and lines are
                // skipped rather than written.
                this.output = new FileOutputStream(new File(destinationFolderPath, "logcat-" + LogcatFileManager.this.dayFormat.format(new Date()) + ".log"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            this.command = DeviceFiles.path("/system/bin/logcat") + " -v time | grep \"(" + this.filterTag + ")\"";
        }

        void stopReading() {
            this.running = false;
            // The loop still exits only after the current readLine returns, because the running
            // flag is checked once the read comes back.
            this.interrupt();
        }

        @Override
        public void run() {
            String status = this.getName() + ":开始记录log";

            try {
                this.process = Runtime.getRuntime().exec(this.command);
                this.reader = new BufferedReader(new InputStreamReader(this.process.getInputStream()), 1024);

                while (this.running) {
                    String line = this.reader.readLine();
                    if (line == null || !this.running) {
                        break;
                    }

                    // only keep non-empty lines belonging to this process
                    if (line.length() == 0 || this.output == null || !line.contains(this.filterTag)) {
                        continue;
                    }
                    this.output.write(line.getBytes());
                    // Byte 10 is the newline that ends each written line.
                    this.output.write(10);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                status = this.getName() + ":结束记录log";
                // Cleanup runs whether the loop ended normally, by stop, or by an I/O error;
                // destroying the process ends the command that feeds the reader.
                if (this.process != null) {
                    this.process.destroy();
                    this.process = null;
                }

                if (this.reader != null) {
                    try {
                        this.reader.close();
                        this.reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (this.output != null) {
                    try {
                        this.output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    this.output = null;
                }

            }

        }
    }
}
