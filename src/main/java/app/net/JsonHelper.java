package app.net;

import org.json.JSONObject;

public class JsonHelper {

    public static final String TAG = "JsonTool";


    /**
     *
     * @param paramJson 被查询的json对象
     * @param key json对象中，含有等待判断的key。
     * @return
     *   判断key在json对象中是否存在。存在，返回true；否则返回false。
     */
    public static boolean hasKey(JSONObject paramJson, String key) {
        return paramJson.has(key);
    }
}
