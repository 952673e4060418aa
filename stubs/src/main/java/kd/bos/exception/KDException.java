// Host platform stand-in: an exception carrying an ErrorCode.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(errorCode, errorCode == null ? null : errorCode.getMessage() == null || args == null || args.length == 0
                ? errorCode.getMessage() : String.format(errorCode.getMessage(), args));
    }

    protected KDException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() { return errorCode; }
}
