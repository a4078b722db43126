package com.ralvivan.speedtest.util;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Handheld;

@RunWith(RobolectricTestRunner.class)
public class LogcatFileManagerTest {

    @Test
    public void linesOfThisProcessGoToTheDaysFile() throws Exception {
        int pid = 4321;
        ShadowProcess.setPid(pid);
        // a fresh process: an earlier screen in this JVM (the route test's log folder) made the logger with its pid
        Field instance = LogcatFileManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Handheld.boot("ST-P009"); // its logcat prints the app's log lines

        LogcatFileManager.getInstance().startDefaultLogging(RuntimeEnvironment.getApplication());
        LogcatFileManager.getInstance().startDefaultLogging(RuntimeEnvironment.getApplication()); // logs "已经开始记录log"
        File log = new File(Environment.getExternalStorageDirectory(), "Speed-Logcat/logcat-"
                + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + ".log");
        long end = System.currentTimeMillis() + 20000;
        while ((!log.exists() || !new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                .contains("已经开始记录log")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        LogcatFileManager.getInstance().stopLogging();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("LogcatReaderThread")) {
                thread.join(5000);
            }
        }

        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.toString(), lines.stream().allMatch(line -> line.contains("( " + pid + "): ")));
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.matches(
                "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} F/LogcatFileManager\\( " + pid + "\\): 已经开始记录log")));
    }
}
