/*
 * Builds the common response map of requestId, errCode, errMsg and optional data, with success
 * marked by errCode "0".
 */
package kd.ai.gai.core.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.exception.ErrorCode;

public class APIResultHelper {

    public static String buildRequestId() {
        // Gives 32 lowercase hex characters: the 36-character random UUID with its four hyphens
        // removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static Map<String, Object> buildOk(String requestId, Object data) {
        return build(requestId, "0", "", data);
    }

    public static Map<String, Object> buildErr(String requestId, ErrorCode errorCode) {
        // Error results pass null data, so they carry no data key at all.
        return build(requestId, errorCode.getCode(), errorCode.getMessage(), null);
    }

    public static Map<String, Object> build(String requestId, String errCode, String errMsg, Object data) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("requestId", requestId);
        map.put("errCode", errCode);
        // A null message becomes an empty string, so errMsg is never null.
        map.put("errMsg", errMsg == null ? "" : errMsg);
        // callers test containsKey("data") before reading it
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }
}
