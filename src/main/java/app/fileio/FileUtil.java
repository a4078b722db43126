/*
 * Reads whole files into bytes or text and writes strings to files, creating missing parent
 * directories first. readText builds on readBytes, and writeFile relies on ensureFile, which uses
 * ensureDirectory for the parent. Failures never throw: I/O errors are printed to standard error
 * and reported as null or false instead.
 */
package app.fileio;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileUtil {


    /**
     * Serves as both the buffered stream size and the copy chunk size: 4096 * 128 = 524288 bytes,
     * so each read pulls up to 512 KiB.
     */
    private static int bufferSize = 4096 * 128;

    private static File toFile(String path) {
        // A null or all-whitespace path yields null, which writeFile then rejects with false.
        return isBlank(path) ? null : new File(path);
    }

    /**
     * Returns null when the file is missing or unreadable. A blank charset decodes with the
     * platform default, and an unsupported charset name gives an empty string.
     */
    public static String readText(File file, String charset){
        byte[] fileBytes = readBytes(file);
        if (fileBytes == null) return null;
        if (isBlank(charset)) return new String(fileBytes);
        try {
            return new String(fileBytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean ensureDirectory(File file){
        if (file == null) return false;

        // An existing plain file at this path counts as failure, since a directory cannot be made
        // there.
        if (file.exists()) return file.isDirectory();

        return file.mkdirs();
    }

    public static boolean writeFile(File file, String strings, boolean flag) {
        if (file == null || strings == null) {
            return false;
        }

        if (!ensureFile(file)) {
            return false;
        }

        BufferedWriter bw = null;
        try {
            // flag is the FileWriter append switch: true adds to the end, and false replaces the
            // contents.
            bw = new BufferedWriter(new FileWriter(file, flag));
            bw.write(strings);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static boolean writeFileByPath(String path, String content){
        return writeFile(toFile(path), content, false);
    }

    private static boolean ensureFile(File file){
        if (file == null)  return false;

        // An existing directory at this path returns false, so writeFile never writes over it.
        if (file.exists()) return file.isFile();

        if (!ensureDirectory(file.getParentFile())) return false;

        boolean created = false;
        try {
            created = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return created;
    }

    private static boolean isBlank(String text){
        // Null counts as blank, as does a zero-length string, because the loop below never runs
        // for it.
        if (text == null)  return true;

        int len = text.length();

        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    private static boolean fileExists(File file){
        return file != null && file.exists();
    }

    public static byte[] readBytes(File file){
        // A missing file gives null, while an existing empty file gives a zero-length array.
        if (!fileExists(file)) {
            return null;
        }

        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(file), bufferSize);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[bufferSize];
            int bytesRead;
            // read returns -1 only at end of stream. Each chunk is copied with its real length, so
            // a short final read adds no stale bytes.
            while ((bytesRead = bis.read(buf, 0, bufferSize)) != -1) {
                out.write(buf, 0, bytesRead);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
