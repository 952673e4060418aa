/*
 * Converts a GaiErrorCode into the platform ErrorCode and throws it as a KDBizException.
 */
package kd.ai.gai.core.code;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class GaiExceptionUtil {

    public static ErrorCode buildErr(GaiErrorCode code) {
        return new ErrorCode(code.getCode(), code.getMsg());
    }

    /**
     * Never returns normally; it always throws.
     */
    public static void throwGaiException(GaiErrorCode code) {
        throw new KDBizException(buildErr(code));
    }
}
