package com.ralvivan.support.util;

import java.io.File;
import java.util.List;

import app.device.system.DeviceFiles;
import app.net.ShellCommand;

/**
 * Runs shell commands and returns their output lines, stdout first, then stderr. Commands run as
 * root through su where the handheld has it (until setRoot(false), up to release()), else
 * through plain sh; their device paths are under DeviceFiles' root.
 */
public final class CommandRunner {

    private static final String TAG = "CommandRunner";

    private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su"};

    private static boolean root = true;

    private static boolean verbose = true;

    private static boolean lastVerbose = true;

    public static List<String> run(String command) {
        String line = DeviceFiles.command(command);
        if (root && hasSu()) {
            line = "su -c '" + line.replace("'", "'\\''") + "'";
        }
        List<String> lines = ShellCommand.execAndCollect(line, null);
        if (verbose) {
            SenterLog.debug(TAG, command + " -> " + lines);
        }
        return lines;
    }

    private static boolean hasSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void setRoot(boolean asRoot) {
        root = asRoot;
    }

    public static void release() {
        root = true;
    }

    public static void setVerbose(boolean on) {
        lastVerbose = verbose;
        verbose = on;
    }

    public static void restoreVerbose() {
        verbose = lastVerbose;
    }
}
