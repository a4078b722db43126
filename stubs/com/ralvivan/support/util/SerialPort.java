package com.ralvivan.support.util;

import app.device.system.DeviceFiles;

import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the handheld's native serial-port library (JNI over termios). It opens the device
 * path (under DeviceFiles' root) as a plain read/write file and sets no line settings: baud rate, flags, character size,
 * parity and stop bits are taken and not applied. A peer can sit on a pseudo-terminal, a FIFO or a
 * plain file at that path.
 */
public final class SerialPort {

    /** A port's settings in one object. */
    public interface Attribution {
        String path();

        int bandrate();

        int flags();

        CSize csize();

        Parity parity();

        StopBits stopBits();
    }

    private static final Map<FileDescriptor, FileInputStream> OPEN = new ConcurrentHashMap<>();

    public static FileDescriptor open(String path, int bandrate, int flags) throws IOException {
        return open(path, bandrate, flags, null, null, null);
    }

    public static FileDescriptor open(String path, int bandrate, int flags, CSize size, Parity parity, StopBits bits)
            throws IOException {
        String file = DeviceFiles.path(path);
        if (!new File(file).exists()) {
            throw new FileNotFoundException(file);
        }
        FileDescriptor fd = new RandomAccessFile(file, "rw").getFD();
        OPEN.put(fd, new FileInputStream(fd));
        return fd;
    }

    public static void close(FileDescriptor fd) {
        FileInputStream in = fd == null ? null : OPEN.remove(fd);
        if (in != null) {
            try {
                in.close(); // closes the descriptor and every stream on it
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Waits until the port has bytes to read or the timeout has passed. */
    public static void selectForReading(FileDescriptor fd, long timeoutMillis) throws IOException, InterruptedException {
        FileInputStream in = OPEN.get(fd);
        if (in == null) {
            throw new IOException("not open");
        }
        long until = System.currentTimeMillis() + timeoutMillis;
        while (in.available() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
    }
}
