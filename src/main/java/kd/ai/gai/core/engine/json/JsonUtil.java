/*
 * Thin wrappers over fastjson that parse JSON into a given class or write any object as JSON.
 */
package kd.ai.gai.core.engine.json;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
