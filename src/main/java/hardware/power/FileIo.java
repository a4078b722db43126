/*
 * Reads and writes short text values in files whose paths are first mapped through
 * DeviceFiles.path, such as the pin files the power classes switch with "1" or "0". Both methods
 * throw IllegalArgumentException for a null or empty path, and writeFile also for an empty value.
 * A missing file, or one without read or write permission, is a silent no-op: readFile returns an
 * empty string and writeFile returns without writing.
 */
package hardware.power;

import android.text.TextUtils;

import app.device.system.DeviceFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class FileIo {
    public static String readFile(String path) {
        if (TextUtils.isEmpty(path))
            throw new IllegalArgumentException("path can't be null or blank");
        path = DeviceFiles.path(path);
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        if (!file.canRead()) {
            return "";
        }
        // Reads in 128-byte chunks; copyOf trims each chunk to the count actually read before it
        // is decoded with the default charset.
        byte[] buff = new byte[128];
        StringBuilder value = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(path)) {
            int length;
            while ((length = fis.read(buff)) >= 0) {
                String segment = new String(Arrays.copyOf(buff, length));
                value.append(segment);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the text read before the failure is still returned.
        return value.toString();
    }

    public static void writeFile(String value, String path) {
        if (TextUtils.isEmpty(value))
            throw new IllegalArgumentException("value can't be null or blank");
        if (TextUtils.isEmpty(path))
            throw new IllegalArgumentException("path can't be null or blank");
        path = DeviceFiles.path(path);
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.canWrite()) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // getBytes uses the platform default charset; errors here never reach the caller.
            fos.write(value.getBytes());
            fos.flush();
        } catch (Exception ex) {
            // write failures are ignored
        }
    }
}
