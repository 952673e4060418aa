/*
 * Caller kinds for repository operations, each bound to its own parameter error code.
 */
package kd.ai.gai.core.enuz.repo;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public enum RepoServiceCallType {
    OPENAPI(GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR), MSERVICE(GaiErrorCode.RAG_REPO_PARAMS_ERR);

    private final GaiErrorCode paramsErr;

    RepoServiceCallType(GaiErrorCode paramsErr) {
        this.paramsErr = paramsErr;
    }

    /**
     * Throws when ok is false, with that code and its message followed by ": " and the parameter
     * name, e.g. ": name".
     */
    public void check(boolean ok, String param) {
        if (!ok) {
            throw new KDBizException(new ErrorCode(paramsErr.getCode(), paramsErr.getMsg() + ": " + param));
        }
    }
}
