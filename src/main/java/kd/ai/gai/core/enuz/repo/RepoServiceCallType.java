package kd.ai.gai.core.enuz.repo;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 知识库接口的调用方式，各自带参数错误码
 */
public enum RepoServiceCallType {
    OPENAPI(GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR), MSERVICE(GaiErrorCode.RAG_REPO_PARAMS_ERR);

    private final GaiErrorCode paramsErr;

    RepoServiceCallType(GaiErrorCode paramsErr) {
        this.paramsErr = paramsErr;
    }

    /** 条件不成立时抛出参数错误，消息里带上出错的参数 */
    public void check(boolean ok, String param) {
        if (!ok) {
            throw new KDBizException(new ErrorCode(paramsErr.getCode(), paramsErr.getMsg() + ": " + param));
        }
    }
}
