package kd.ai.gai.core.api.mservice;

import java.util.Map;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Result;
import kd.bos.exception.ErrorCode;

public class MserviceResultHelper {

    public static String buildRequestId() {
        return APIResultHelper.buildRequestId();
    }

    public static Map<String, Object> buildOk(String requestId, Object data) {
        return APIResultHelper.buildOk(requestId, data);
    }

    public static Map<String, Object> buildOk(String requestId, Object data, String message) {
        return APIResultHelper.build(requestId, "0", message, data);
    }

    public static Map<String, Object> buildErr(String requestId, ErrorCode errorCode) {
        return APIResultHelper.buildErr(requestId, errorCode);
    }

    public static Map<String, Object> buildErr(String requestId, GaiErrorCode errorCode) {
        return APIResultHelper.build(requestId, errorCode.getCode(), errorCode.getMsg(), null);
    }

    public static Map<String, Object> build(String requestId, Result result) {
        if (result.isSuccess()) {
            return buildOk(requestId, result.getData());
        }
        ErrorCode errorCode = result.getErrorCode();
        return APIResultHelper.build(requestId, errorCode.getCode(), errorCode.getMessage(), result.getData());
    }
}
