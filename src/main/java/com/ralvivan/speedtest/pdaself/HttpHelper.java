package com.ralvivan.speedtest.pdaself;

import app.logger.Logger;

import g.c0;
import g.d0;
import g.e0;
import g.f0;
import g.s;
import g.x;
import g.z;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    private final static String logTag = "HttpUtil";
    private z client;

    public final static String NO_RESPONSE_PREFIX = "OKHttpResponseCoNo = ";

    public HttpHelper() {
        client = createDefaultClient();
    }

    public HttpHelper(boolean isHttps) {
        client = createSecureClient();
    }

    private static d0 buildFormBody(Map<String, String> params) {
        s.a_2 builder = new s.a_2();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value != null) builder.a(key, value);
                Logger.logDebug("post http", "post_Params=="+"="+ key + "====" + params.get(key));
            }
        }
        return builder.a();
    }


    public static String urlEncode(String checkStatus) {
        String checkStatusUrlEncodeX = "";
        if (checkStatus == null) {
            return "";
        }
        try {
            checkStatusUrlEncodeX = URLEncoder.encode(
                    checkStatus, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return checkStatusUrlEncodeX;
    }


    private z createDefaultClient() {
        z.b_2 builder = new z()
                .r();
        builder.d(20, TimeUnit.SECONDS);
        builder.b(8, TimeUnit.SECONDS);
        return builder.a();
    }

    // 使用系统默认证书和主机名校验的客户端
    public z createSecureClient() {
        z.b_2 builder = new z()
                .r();
        builder.a(SslTrustUtil.createTrustAllSocketFactory(), SslTrustUtil.createTrustAllManager());
        builder.a(SslTrustUtil.trustAllHostnames());
        builder.d(20, TimeUnit.SECONDS);
        builder.b(8, TimeUnit.SECONDS);
        return builder.a();
    }

    // get请求携带一个header
    public String getWithHeader(String url, String headerName, String header) {
        c0.a_2 requestBuilder = null;
        if (header != null){
            requestBuilder = new c0.a_2().b(headerName, header);
        }else{
            requestBuilder = new c0.a_2();
        }

        c0 request = requestBuilder.b(url).a();
        String returnValue = "";
        e0 request2 =  client.a(request).execute();
        Logger.logDebug(logTag,request2.toString());

        f0 responseBody = request2.e();
        if (request2.s() == 200 && responseBody != null) {
            returnValue =responseBody.v();
            Logger.logDebug(logTag, "responseBody=" + returnValue);
        } else {
            returnValue = NO_RESPONSE_PREFIX + request2.s();
        }
        return returnValue;
    }


    public String postJson(String url, String json, Map<String, String> headerMap){
        String returnValue = "";
        x mediaType = x.b("application/json; charset=utf-8");

        c0.a_2 requestBuilder = null;
        if (headerMap != null){
            requestBuilder = new c0.a_2().b(url).b(headerMap.get("headKey1"), headerMap.get("headValue1"));
        }else{
            requestBuilder = new c0.a_2().b(url);
        }
        c0 request = null;
        request = requestBuilder.c(d0.a(mediaType, json)).a();
        e0 request2 =  client.a(request).execute();
        f0 responseBody = request2.e();
        Logger.logDebug(logTag,request2.toString());
        if (request2.s() == 200 && responseBody != null) {
            returnValue =responseBody.v();
            Logger.logDebug(logTag, "responseBody=" + returnValue);
        } else {
            returnValue = NO_RESPONSE_PREFIX + request2.s();
        }
        return returnValue;
    }

    public String postForm(String url, Map<String, String> params)  {
        String returnValue = "";
        d0 tempB = buildFormBody(params);
        c0
                request =
                new c0.a_2()
                        .c(tempB).b(url).a();

        e0 request2 =  client.a(request).execute();
        f0 responseBody = request2.e();
        Logger.logDebug(logTag,request2.toString());
        if (request2.s() == 200 && responseBody != null) {
            returnValue =responseBody.v();
            Logger.logDebug(logTag, "responseBody=" + returnValue);
        } else {
            returnValue = NO_RESPONSE_PREFIX + request2.s();
        }
        return returnValue;
    }
}
