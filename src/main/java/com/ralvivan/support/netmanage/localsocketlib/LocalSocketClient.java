package com.ralvivan.support.netmanage.localsocketlib;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Client of the vendor network service, which listens on the reserved local socket "netmanage"
 * (/dev/socket/netmanage): one request, one answer, each a line of JSON.
 */
public final class LocalSocketClient {

    static final String SOCKET_NAME = "netmanage";

    private LocalSocketClient() {
    }

    /**
     * Sends the request and waits up to timeoutMs for the answer. No service, a timeout or a closed
     * connection throw IOException.
     */
    public static <T> T request(Object bean, Class<T> answerClass, int timeoutMs) throws IOException {
        Gson gson = new Gson();
        try (LocalSocket socket = new LocalSocket()) {
            socket.connect(new LocalSocketAddress(SOCKET_NAME, LocalSocketAddress.Namespace.RESERVED));
            socket.setSoTimeout(timeoutMs);
            OutputStream out = socket.getOutputStream();
            out.write((gson.toJson(bean) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            if (answer == null) {
                throw new IOException("netmanage closed the connection");
            }
            return gson.fromJson(answer, answerClass);
        }
    }
}
