/*
 * Error codes and messages used by the engine. OK has code "0", the value Result.isSuccess
 * compares against. The other codes are grouped: 2000x for session, service, model, licence and
 * prompt failures, 205xx for assistants and messages, and 206xx for processes.
 */
package kd.ai.gai.core.engine;

import kd.bos.exception.ErrorCode;

public class Errors {
    public static final ErrorCode OK = new ErrorCode("0", "成功");
    public static final ErrorCode ASSISTANT_USER_ERROR = new ErrorCode("20001", "会话不属于当前用户");
    public static final ErrorCode MSERVICE_NO_ROOT_PAGE_ID = new ErrorCode("20002", "找不到页面对应的会话");
    public static final ErrorCode MSERVICE_NO_CHAT_SESSION_ID = new ErrorCode("20003", "会话不存在或已失效");
    public static final ErrorCode M_SERVICE_ERROR = new ErrorCode("20004", "服务调用失败");
    public static final ErrorCode LLM_ERROR = new ErrorCode("20005", "大模型调用失败");
    public static final ErrorCode LLM_TIMEOUT = new ErrorCode("20006", "大模型响应超时");
    public static final ErrorCode LICENSE_ERROR = new ErrorCode("20007", "未获得许可，无法使用该功能");
    public static final ErrorCode PROMPT_NOT_EXIST = new ErrorCode("20008", "提示不存在");
    public static final ErrorCode PROCESS_NOT_EXIST = new ErrorCode("20601", "流程不存在");
    public static final ErrorCode ASSISTANT_NOT_EXIST = new ErrorCode("20501", "助手不存在");
    public static final ErrorCode MESSAGE_NOT_EXIST = new ErrorCode("20502", "消息不存在");
}
