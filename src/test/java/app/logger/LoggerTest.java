package app.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void logsGoToTheCsvFileAndOldFilesAreDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Logger.init(context, "SpeedTest", false);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before); // the crash handler would end the test JVM
        }
        Logger.logInfo("LoggerTest", "down 93.5 Mbps");

        File base = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        File dir = new File(base, "logger");
        File log = new File(dir, "logs_0.csv");
        for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("down 93.5 Mbps")); i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("SpeedTest-LoggerTest,down 93.5 Mbps"));

        File old = new File(dir, "logs_7.csv");
        try (FileWriter writer = new FileWriter(old)) {
            writer.write("old");
        }
        long week = 7 * 24 * 3600 * 1000L;
        assertTrue(old.setLastModified(System.currentTimeMillis() - week - 60_000));
        Logger.deleteOldFiles(dir, week);
        assertFalse(old.exists());
        assertTrue(log.exists());
    }
}
