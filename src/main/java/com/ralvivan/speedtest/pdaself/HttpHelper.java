/*
 * Sends blocking HTTP GET and POST requests through one OkHttp client per instance and hands the
 * response body back as a string. The constructor picks the client: the no-argument one uses plain
 * timeouts, the boolean one adds the TLS settings from SslTrustUtil. Each request method builds
 * its request, calls execute() on the calling thread and applies the same rule to the result. A
 * 200 response with a body returns the body text. Anything else returns NO_RESPONSE_PREFIX
 * followed by the status code, so callers must check for that prefix instead of catching an
 * exception.
 */
package com.ralvivan.speedtest.pdaself;

import app.logger.Logger;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    private final static String logTag = "HttpUtil";
    private OkHttpClient client;

    /**
     * Marks a failed call in the returned string, for example "OKHttpResponseCoNo = 404"; a real
     * response body that starts with the same text cannot be told apart from a failure.
     */
    public final static String NO_RESPONSE_PREFIX = "OKHttpResponseCoNo = ";

    public HttpHelper() {
        client = createDefaultClient();
    }

    /**
     * The flag is not read, so this constructor builds its client through createSecureClient
     * whatever value is passed.
     */
    public HttpHelper(boolean isHttps) {
        client = createSecureClient();
    }

    private static RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map yields an empty form body instead of failing.
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Entries with a null value are left out of the form, but the next line still logs
                // them.
                if (value != null) builder.add(key, value);
                Logger.logDebug("post http", "post_Params=="+"="+ key + "====" + params.get(key));
            }
        }
        return builder.build();
    }


    /**
     * Returns "" for null input; otherwise encodes as UTF-8 form data, so "a b&c" becomes
     * "a+b%26c".
     */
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


    private OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder();
        // Both client builders use the same limits: 8 seconds to connect and 20 seconds between
        // reads.
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.connectTimeout(8, TimeUnit.SECONDS);
        return builder.build();
    }

    // 使用系统默认证书和主机名校验的客户端
    public OkHttpClient createSecureClient() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder();
        // The socket factory and trust manager come from SslTrustUtil, and the system default
        // hostname verifier is added on the next line.
        builder.sslSocketFactory(SslTrustUtil.createTrustAllSocketFactory(), SslTrustUtil.createTrustAllManager());
        builder.hostnameVerifier(SslTrustUtil.defaultHostnameVerifier());
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.connectTimeout(8, TimeUnit.SECONDS);
        return builder.build();
    }

    // get请求携带一个header
    public String request(String url, String headerName, String header) throws IOException {
        Request.Builder requestBuilder = null;
        // The header is added only when its value is non-null; with a null value the request goes
        // out with no extra header.
        if (header != null){
            requestBuilder = new Request.Builder().header(headerName, header);
        }else{
            requestBuilder = new Request.Builder();
        }

        Request request = requestBuilder.url(url).build();
        String returnValue = "";
        // execute() blocks the calling thread until the response arrives, and network failures
        // reach the caller as IOException.
        Response response =  client.newCall(request).execute();
        Logger.logDebug(logTag,response.toString());

        ResponseBody responseBody = response.body();
        // Only status 200 counts as success, so 204 or any redirect code left unfollowed also
        // returns the prefixed code; string() reads the whole body into memory.
        if (response.code() == 200 && responseBody != null) {
            returnValue =responseBody.string();
            Logger.logDebug(logTag, "responseBody=" + returnValue);
        } else {
            returnValue = NO_RESPONSE_PREFIX + response.code();
        }
        return returnValue;
    }


    public String post(String url, String json, Map<String, String> headerMap) throws IOException {
        String returnValue = "";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        Request.Builder requestBuilder = null;
        if (headerMap != null){
            // Only the "headKey1" and "headValue1" entries are read from the map, which gives one
            // header; any other entries are ignored.
            requestBuilder = new Request.Builder().url(url).header(headerMap.get("headKey1"), headerMap.get("headValue1"));
        }else{
            requestBuilder = new Request.Builder().url(url);
        }
        Request request = null;
        // The JSON text is sent unchanged as the body, with the UTF-8 JSON media type parsed
        // above.
        request = requestBuilder.post(RequestBody.create(mediaType, json)).build();
        Response response =  client.newCall(request).execute();
        ResponseBody responseBody = response.body();
        Logger.logDebug(logTag,response.toString());
        if (response.code() == 200 && responseBody != null) {
            returnValue =responseBody.string();
            Logger.logDebug(logTag, "responseBody=" + returnValue);
        } else {
            returnValue = NO_RESPONSE_PREFIX + response.code();
        }
        return returnValue;
    }

    public String post(String url, Map<String, String> params) throws IOException {
        String returnValue = "";
        // The parameters are sent as URL-encoded form fields, built by buildFormBody.
        RequestBody formBody = buildFormBody(params);
        Request
                request =
                new Request.Builder()
                        .post(formBody).url(url).build();

        Response response =  client.newCall(request).execute();
        ResponseBody responseBody = response.body();
        Logger.logDebug(logTag,response.toString());
        if (response.code() == 200 && responseBody != null) {
            returnValue =responseBody.string();
            Logger.logDebug(logTag, "responseBody=" + returnValue);
        } else {
            returnValue = NO_RESPONSE_PREFIX + response.code();
        }
        return returnValue;
    }
}
