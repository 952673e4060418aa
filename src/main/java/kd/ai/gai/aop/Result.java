/*
 * Generic response envelope that pairs an error code and message with a request id, a payload and
 * a success flag, and serializes to JSON through toString. The static factories take the code and
 * message from either error-code type. success reads them from GaiErrorCode.OK and sets status
 * true. Both fail variants leave data null and set status false.
 */
package kd.ai.gai.aop;

import com.alibaba.fastjson.JSON;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.bos.exception.ErrorCode;

public class Result<T> {
    /**
     * Starts as an empty string with status true, so a Result built with the no-arg constructor
     * reads as a success with no code until the setters change it.
     */
    private String errorCode = "";
    private String message;
    private String requestId;
    private T data;
    private boolean status = true;

    public Result() {
    }

    public Result(String errorCode, String message, String requestId, T data, boolean status) {
        this.errorCode = errorCode;
        this.message = message;
        this.requestId = requestId;
        this.data = data;
        this.status = status;
    }

    /**
     * Leaves data at its default of null; both fail factories build their results through this
     * constructor.
     */
    public Result(String errorCode, String message, String requestId, boolean status) {
        this.errorCode = errorCode;
        this.message = message;
        this.requestId = requestId;
        this.status = status;
    }

    public static <T> Result<T> success(String requestId, T data) {
        return new Result<T>(GaiErrorCode.OK.getCode(), GaiErrorCode.OK.getMsg(), requestId, data, true);
    }

    public static <T> Result fail(String requestId, GaiErrorCode errorCode) {
        return new Result<>(errorCode.getCode(), errorCode.getMsg(), requestId, false);
    }

    public static <T> Result<T> fail(String requestId, ErrorCode errorCode) {
        return new Result<>(errorCode.getCode(), errorCode.getMessage(), requestId, false);
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the public getters, so the request id, code, message,
        // payload and status all appear. Under fastjson's default settings, null fields such as
        // data are left out.
        return JSON.toJSONString(this);
    }
}
