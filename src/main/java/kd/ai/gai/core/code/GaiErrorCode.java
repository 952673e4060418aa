/*
 * Error codes with Chinese messages: OK uses "0", the same code the result helpers write on
 * success, and the rest run from 10001 to 10008.
 */
package kd.ai.gai.core.code;

public enum GaiErrorCode {
    OK("0", "成功"),
    RAG_REPO_PARAMS_ERR("10001", "知识库参数错误"),
    OPENAPI_RAG_REPO_PARAMS_ERR("10002", "知识库OpenAPI参数错误"),
    PRAMPT_NO_EXIET_ERROR("10003", "提示不存在"),
    /**
     * This message holds a %s placeholder that must be filled with String.format before it is
     * shown.
     */
    SSE_ERROR_UNKHNOW("10004", "未知错误：%s"),
    COSMIC_APP_PARAMS_LESS("10005", "缺少必要参数"),
    COSMIC_APP_SESSIONID_EXPIRE("10006", "会话已失效"),
    COSMIC_APP_PARAMS_PERMISSION("10007", "无权使用该技能"),
    COSMIC_APP_PARAMS_INVALID("10008", "请求不是合法的JSON对象");

    private final String code;
    private final String msg;

    GaiErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() { return code; }
    public String getMsg() { return msg; }
}
