package com.ralvivan.speedtest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LogcatFileManagerTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private String handheld;

    /** The handheld stand-in's root, if a test before has booted it, stays for the tests after. */
    @After
    public void restoreRoot() {
        if (handheld == null) {
            System.clearProperty("device.root");
        } else {
            System.setProperty("device.root", handheld);
        }
    }

    @Test
    public void linesOfThisProcessGoToTheDaysFile() throws Exception {
        int pid = 4321;
        ShadowProcess.setPid(pid);
        // the handheld's logcat under the device root: this process's lines and another's, until stopped
        File logcat = new File(root.getRoot(), "system/bin/logcat");
        logcat.getParentFile().mkdirs();
        Files.write(logcat.toPath(), ("#!/bin/sh\nwhile true; do\n"
                + "echo \"01-02 03:04:05.678 D/Speed( " + pid + "): test running\"\n"
                + "echo \"01-02 03:04:05.679 D/Other(99999): not ours\"\n"
                + "sleep 0.05\ndone\n").getBytes(StandardCharsets.UTF_8));
        logcat.setExecutable(true);
        handheld = System.setProperty("device.root", root.getRoot().getPath());

        LogcatFileManager.getInstance().startDefaultLogging(RuntimeEnvironment.getApplication());
        File log = new File(Environment.getExternalStorageDirectory(), "Speed-Logcat/logcat-"
                + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + ".log");
        long end = System.currentTimeMillis() + 20000;
        while ((!log.exists() || log.length() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        LogcatFileManager.getInstance().stopLogging();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("LogcatReaderThread")) {
                thread.join(5000);
            }
        }

        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.size() > 0);
        for (String line : lines) {
            assertEquals("01-02 03:04:05.678 D/Speed( " + pid + "): test running", line);
        }
    }
}
