package com.ralvivan.support.util;

import java.io.File;

/**
 * Files kept for the modules on the handheld.
 */
public final class ModuleClientBase {

    /** The first file in dir whose name matches regex, or null when there is none. */
    public static File findFile(String dir, String regex) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().matches(regex)) {
                    return file;
                }
            }
        }
        return null;
    }
}
