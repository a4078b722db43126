/*
 * Lazily created singleton that implements UpdateApi with one OkHttpClient. Each method makes a
 * blocking call to the same endpoint path, so on Android it must run off the main thread. The
 * update queries POST the bean's fields as form data and return the body text. When the request
 * throws, they send message 2001 to the given handler and return null.
 */
package com.ralvivan.speedtest.update;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;

import com.ralvivan.support.util.Endpoints;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class UpdateChecker implements UpdateApi {
    private static UpdateChecker instance;
    /**
     * Base URL; every request appends the same endpoint path to it.
     */
    private static String serverUrl = "http://update.example:8080/";
    /**
     * Built once in the constructor, so all calls share its connection pool and timeouts.
     */
    private OkHttpClient client;

    private UpdateChecker() {
        this.client = createClient();
    }

    /**
     * The interceptor captures full bodies, but its logger discards every message, so nothing is
     * printed. The connect timeout is 8 seconds and the read timeout 20 seconds.
     */
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(@NonNull String message) {
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(logging);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.connectTimeout(8L, TimeUnit.SECONDS);
        return builder.build();
    }

    public static UpdateChecker getInstance() {
        // Created on first call; later calls get the same instance.
        if (instance == null) instance = new UpdateChecker();
        return instance;
    }

    @Override
    public boolean isServerAvailable() {
        boolean flag = false;
        Request request = new Request.Builder().url(Endpoints.url(serverUrl + "SenterMarket/meid.action")).build();
        try (Response response = client.newCall(request).execute()) {
            // True only for a 2xx status with a non-empty body. try-with-resources closes the
            // response in every case.
            flag = response.isSuccessful() && !"".equals(response.body().string());
        } catch (IOException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public String checkFirmwareUpdate(FirmwareUpdateAskBean bean, Handler handler) {
        // The bean's field names are sent unchanged as the server's form keys.
        FormBody body = new FormBody.Builder()
                .add("meid", bean.meid)
                .add("method", bean.method)
                .add("region113_type", bean.region113_type)
                .add("software_marker", bean.software_marker)
                .add("ver", bean.ver)
                .add("sover", bean.sover)
                .add("sysver", bean.sysver)
                .add("ISSUCCESS", bean.ISSUCCESS)
                .build();
        Request request = new Request.Builder().url(Endpoints.url(serverUrl + "SenterMarket/meid.action")).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            // The handler gets an empty message whose what is 2001, and the caller then receives
            // null.
            handler.sendEmptyMessage(2001);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String checkApkUpdate(ApkUpdateAskBean bean, Handler handler) {
        // Same request as the firmware check, without the sover, sysver and ISSUCCESS fields.
        FormBody body = new FormBody.Builder()
                .add("meid", bean.meid)
                .add("method", bean.method)
                .add("region113_type", bean.region113_type)
                .add("software_marker", bean.software_marker)
                .add("ver", bean.ver)
                .build();
        Request request = new Request.Builder().url(Endpoints.url(serverUrl + "SenterMarket/meid.action")).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            handler.sendEmptyMessage(2001);
            e.printStackTrace();
        }
        return null;
    }

}
