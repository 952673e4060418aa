/*
 * Adds overloads to APIResultHelper: success with a custom message, errors built from
 * GaiErrorCode, and mapping an engine Result to either form.
 */
package kd.ai.gai.core.api.mservice;

import java.util.Map;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Result;

public class MserviceResultHelper extends APIResultHelper {

    public static Map<String, Object> buildOk(String requestId, Object data, String message) {
        return build(requestId, "0", message, data);
    }

    public static Map<String, Object> buildErr(String requestId, GaiErrorCode errorCode) {
        return build(requestId, errorCode.getCode(), errorCode.getMsg(), null);
    }

    public static Map<String, Object> build(String requestId, Result result) {
        // Success goes to the inherited two-argument buildOk, so errMsg is empty and data is
        // omitted if null.
        return result.isSuccess() ? buildOk(requestId, result.getData()) : buildErr(requestId, result.getErrorCode());
    }
}
