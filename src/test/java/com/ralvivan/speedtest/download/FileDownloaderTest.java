package com.ralvivan.speedtest.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.liulishuo.okdownload.OkDownloadProvider;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.UpdateServer;

/**
 * The download helper fetching a file from the update server stand-in, and a file that is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private String files;
    private final List<String> texts = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // what the handheld does at the app's start: the manifest's providers come up (Robolectric leaves them out)
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.ralvivan.speedtest.banana.com.liulishuo.okdownload");
        server = new UpdateServer(folder.newFolder("releases"));
        files = "http://127.0.0.1:" + server.start(0) + "/files/";
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the download off the UI thread, as its callers do, while the UI thread takes its reports. */
    private boolean download(String name) throws Exception {
        AtomicBoolean result = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        File dir = new File(folder.getRoot(), "down");
        Observable.<String>create(emitter -> {
            result.set(FileDownloader.a(files + name, dir.getPath(), name, "firmware", emitter));
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).subscribe(texts::add, error -> {
            failure.set(error);
            done.countDown();
        }, done::countDown);
        for (int waited = 0; !done.await(20, TimeUnit.MILLISECONDS); waited += 20) {
            assertTrue("the download never ended", waited < 30000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return result.get();
    }

    @Test
    public void aFileIsFetched() throws Exception {
        byte[] firmware = new byte[300000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        Files.write(new File(server.folder, "fw.bin").toPath(), firmware);

        assertTrue(download("fw.bin"));
        assertArrayEquals(firmware, Files.readAllBytes(new File(folder.getRoot(), "down/fw.bin").toPath()));
        assertTrue(texts.contains("fw.bin下载完成"));
    }

    @Test
    public void aMissingFileFails() throws Exception {
        assertFalse(download("gone.bin"));
        assertFalse(new File(folder.getRoot(), "down/gone.bin").exists());
    }
}
