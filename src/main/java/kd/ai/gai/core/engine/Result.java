/*
 * Outcome of an engine call: an error code plus data, and the data is null on failure.
 */
package kd.ai.gai.core.engine;

import kd.bos.exception.ErrorCode;

public class Result {
    private final ErrorCode errorCode;
    private final Object data;

    private Result(ErrorCode errorCode, Object data) {
        this.errorCode = errorCode;
        this.data = data;
    }

    public static Result ok(Object data) {
        return new Result(Errors.OK, data);
    }

    public static Result fail(ErrorCode errorCode) {
        return new Result(errorCode, null);
    }

    public ErrorCode getErrorCode() { return errorCode; }
    public Object getData() { return data; }
    /**
     * Compares codes rather than instances, so any ErrorCode whose code is "0" counts as success.
     */
    public boolean isSuccess() {
        return Errors.OK.getCode().equals(errorCode.getCode());
    }
}
