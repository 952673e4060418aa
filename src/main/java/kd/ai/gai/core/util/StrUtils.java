/*
 * String helpers. One checks that text parses to a JSON object rather than an array or scalar, and
 * treats parse errors as false. The other converts a Long to a String and keeps null as null.
 */
package kd.ai.gai.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class StrUtils {

    public static boolean isValidJSONObject(String str) {
        try {
            return JSON.parse(str) instanceof JSONObject;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String longAsString(Long value) {
        return value == null ? null : String.valueOf(value);
    }
}
