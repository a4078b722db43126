package app.device.system;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The handheld's device files (sysfs GPIO and power pins, /proc, the /data2 locks, serial ports, the
 * vendor tools under /system, the SD card) live under one root: "" on the handheld, a folder on any other machine,
 * set with -Ddevice.root=DIR (a plain path, without spaces or quotes).
 */
public final class DeviceFiles {

    private static final Pattern DEVICE_PATH =
            Pattern.compile("(^|[\\s>'\"=])(/(sys|proc|d|data|data2|dev|system|sdcard))(?=[/\\s'\"]|$)");

    private DeviceFiles() {
    }

    public static String root() {
        return System.getProperty("device.root", "");
    }

    /**
     * The file for a device path; other paths, and paths already under the root, stay as they are.
     */
    public static String path(String devicePath) {
        String root = root();
        if (root.isEmpty() || devicePath == null || devicePath.startsWith(root + "/")
                || !DEVICE_PATH.matcher(devicePath).lookingAt()) {
            return devicePath;
        }
        return root + devicePath;
    }

    /**
     * A shell command with its device paths under the root and the root's /system/bin (the
     * handheld's tools) first on the PATH.
     */
    public static String command(String command) {
        String root = root();
        if (root.isEmpty()) {
            return command;
        }
        return "PATH=" + root + "/system/bin:$PATH; "
                + DEVICE_PATH.matcher(command).replaceAll("$1" + Matcher.quoteReplacement(root) + "$2");
    }
}
