package com.ralvivan.support.openapi;

import org.json.JSONObject;

/**
 * Callback of the module's file browse and delete orders (app.net.diag.FileOperateManager).
 */
public class GigaMFileOperationApi {

    public static abstract class FileOperateCallBack {
        public abstract void resultRve(int code, String info);

        public abstract void browsetRve(int index, int total, JSONObject files);
    }
}
