package com.ralvivan.speedtest.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.HandlerThread;

import app.device.system.DeviceFiles;

import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Handheld;
import standin.ModuleBoardPeer;
import standin.UpdateServer;

/**
 * The module firmware update against the update server and module board stand-ins: the check and the
 * download of the firmware files, the push to the board over FTP, and the board's commands over SSH
 * (file rights, the repair of its data partition's mount, the shutdown).
 */
@RunWith(RobolectricTestRunner.class)
public class ModelUpdateManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private ModuleBoardPeer board;
    private HandlerThread thread;
    private ApkUpdateManagerTest.Screen screen;
    private Activity activity;
    private ModelUpdateManager manager;

    @Before
    public void start() throws Exception {
        Handheld.boot("ST-4");
        server = new UpdateServer(folder.newFolder("releases"));
        board = new ModuleBoardPeer(folder.newFolder("board"));
        board.layOut();
        board.start(0, 0);
        System.setProperty("addr.update.example", "127.0.0.1");
        System.setProperty("addr.http://update.example:8080", "http://127.0.0.1:" + server.start(0));
        System.setProperty("addr.192.168.2.201", "127.0.0.1");
        System.setProperty("addr.192.168.2.201:22", String.valueOf(board.sshPort));
        System.setProperty("addr.192.168.2.201:21", String.valueOf(board.ftpPort));
        thread = new HandlerThread("screen");
        thread.start();
        screen = new ApkUpdateManagerTest.Screen(thread.getLooper());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ModelUpdateManager(activity, activity, screen);
    }

    @After
    public void stop() throws Exception {
        for (String key : new String[]{"addr.update.example", "addr.http://update.example:8080", "addr.192.168.2.201",
                "addr.192.168.2.201:22", "addr.192.168.2.201:21"}) {
            System.clearProperty(key);
        }
        server.stop();
        board.stop();
        thread.quit();
    }

    private File onBoard(String path) {
        return new File(board.root, path);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firmwareIsDownloadedAndPushedToTheBoard() throws Exception {
        Files.write(new File(server.folder, "senterspeed").toPath(), "speed program 1.3\n".getBytes());
        Files.write(new File(server.folder, "senterspeed.sh").toPath(), "#!/bin/sh\n./senterspeed -v 1.3\n".getBytes());
        Files.write(new File(server.folder, "release.properties").toPath(),
                "dslejz.Giga327.version=1.3\ndslejz.Giga327.files=senterspeed,senterspeed.sh\n".getBytes());
        Files.write(onBoard("bpi-data/senter/senterspeed/old.conf").toPath(), "old\n".getBytes());

        manager.pingUpdateServer();
        screen.next(ModelUpdateManager.MSG_UPDATE_SERVER_REACHABLE);
        screen.next(ModelUpdateManager.MSG_FIRMWARE_READY);
        assertEquals(Handheld.IMEI, server.asks.get(0).get("meid"));
        assertEquals("dslejz", server.asks.get(0).get("region113_type"));
        assertEquals("speed program 1.3\n", read(new File(DeviceFiles.path("/sdcard/senterspeed/senterspeed"))));
        Prefs.putPrefString(activity, "speetSoftVer", "Ver1.2");
        assertTrue(manager.isNewerVersion());
        Prefs.putPrefString(activity, "speetSoftVer", "Ver1.3");
        assertFalse(manager.isNewerVersion());

        manager.syncFtpFiles();
        screen.next(ModelUpdateManager.MSG_FTP_SYNC_DONE);
        assertFalse(onBoard("bpi-data/senter/senterspeed/old.conf").exists());
        assertFalse(onBoard("bpi-data/senter/senterspeed/senterspeed").exists());
        assertTrue(onBoard("bpi-data/senter/senterspeed/senterspeed.sh").exists());

        manager.uploadLocalFiles();
        screen.next(ModelUpdateManager.MSG_FTP_UPLOAD_DONE);
        assertEquals("speed program 1.3\n", read(onBoard("bpi-data/senter/senterspeed/senterspeed")));
        assertEquals("#!/bin/sh\n./senterspeed -v 1.3\n", read(onBoard("bpi-data/senter/senterspeed/senterspeed.sh")));
    }

    @Test
    public void noFirmwareReleaseEndsTheCheck() throws Exception {
        manager.pingUpdateServer();
        screen.next(ModelUpdateManager.MSG_FIRMWARE_INFO_EMPTY);
    }

    @Test
    public void theBoardIsSetUpRepairedAndShutDownOverSsh() throws Exception {
        manager.pingDevice();
        screen.next(ModelUpdateManager.MSG_DEVICE_REACHABLE);
        screen.next(ModelUpdateManager.MSG_DEVICE_SSH_OK);
        screen.next(ModelUpdateManager.MSG_FTP_SYNC_DONE);

        manager.runDeviceCommand(1, SpeedTestConfig.chmodScript);
        screen.next(ModelUpdateManager.MSG_DEVICE_RUN_OK);
        assertTrue(onBoard("bpi-data/senter/senterspeed/senterspeed.sh").canExecute());

        manager.repairSystem();
        assertTrue(((String) screen.next(ModelUpdateManager.MSG_REPAIR_DONE).obj).endsWith("系统补丁修复完成...."));
        assertFalse(read(onBoard("etc/fstab")).contains("mmcblk0p7"));
        assertTrue(read(onBoard("var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh")).contains(
                "export PATH\ne2fsck -p -b 8193 /dev/mmcblk0p7\nmount /dev/mmcblk0p7 /bpi-data\nsh "));
        manager.repairSystem();
        assertEquals("该机器的系统无须做恢复处理，请放心使用.....", screen.next(ModelUpdateManager.MSG_REPAIR_DONE).obj);

        manager.rebootDevice();
        screen.next(ModelUpdateManager.MSG_REBOOT_DONE);
        assertTrue(board.halted);
    }
}
