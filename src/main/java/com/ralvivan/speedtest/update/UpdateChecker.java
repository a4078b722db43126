package com.ralvivan.speedtest.update;

import android.os.Handler;

import androidx.annotation.h0;

import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;

import g.c0;
import g.e0;
import g.l0.a_2;
import g.s;
import g.z;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class UpdateChecker implements UpdateApi {
    private static UpdateChecker instance;
    private static String serverUrl = "http://update.example:8080/";
    private z client;

    private UpdateChecker() {
        this.client = createClient();
    }

    public static z createClient() {
        z.b_2 builder = new z().r();
        a_2 logging = new a_2(new a_2.b_2() {
            @Override
            public void a(@h0 String message) {
            }
        });
        logging.a(a_2.a_3.BODY);
        builder.a(logging);
        builder.d(20L, TimeUnit.SECONDS);
        builder.b(8L, TimeUnit.SECONDS);
        return builder.a();
    }

    public static UpdateChecker getInstance() {
        if (instance == null) instance = new UpdateChecker();
        return instance;
    }

    @Override
    public boolean isServerAvailable() {
        boolean flag = false;
        c0 request = new c0.a_2().b(serverUrl + "SenterMarket/meid.action").a();
        try {
            flag = !"".equals(client.a(request).execute().e().toString());
        } catch (IOException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public String checkFirmwareUpdate(FirmwareUpdateAskBean bean, Handler handler) {
        Map<String, String> map = new HashMap<>();
        s body = new s.a_2()
                .a("meid", bean.meid)
                .a("method", bean.method)
                .a("region113_type", bean.region113_type)
                .a("software_marker", bean.software_marker)
                .a("ver", bean.ver)
                .a("sover", bean.sover)
                .a("sysver", bean.sysver)
                .a("ISSUCCESS", bean.ISSUCCESS)
                .a();
        c0 body1 = new c0.a_2().b(serverUrl + "SenterMarket/meid.action").c(body).a();
        try (e0 response = client.a(body1).execute()) {
            return response.e().v();
        } catch (IOException e) {
            handler.sendEmptyMessage(2001);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String checkApkUpdate(ApkUpdateAskBean bean, Handler handler) {
        Map<String, String> map = new HashMap<>();
        s body = new s.a_2()
                .a("meid", bean.meid)
                .a("method", bean.method)
                .a("region113_type", bean.region113_type)
                .a("software_marker", bean.software_marker)
                .a("ver", bean.ver)
                .a();
        c0 body1 = new c0.a_2().b(serverUrl + "SenterMarket/meid.action").c(body).a();
        try (e0 response = client.a(body1).execute()) {
            return response.e().v();
        } catch (IOException e) {
            handler.sendEmptyMessage(2001);
            e.printStackTrace();
        }
        return null;
    }

}
