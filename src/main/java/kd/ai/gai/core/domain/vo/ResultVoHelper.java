/*
 * Wraps an error code and a chat session id into a one-action list under actionList, for example
 * {actionList: [{type: streamDone, data: {sessionId, code, message}}]}.
 */
package kd.ai.gai.core.domain.vo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.enuz.ResultActionType;
import kd.bos.exception.ErrorCode;

public class ResultVoHelper {
    /** SSE 错误事件: 与推送同形的 streamDone 动作 */
    public static Map<String, Object> buildErrMsg(ErrorCode errorCode, String chatSessionId, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("sessionId", chatSessionId);
        // A null error code yields empty code and message strings instead of failing.
        data.put("code", errorCode == null ? "" : errorCode.getCode());
        data.put("message", errorCode == null ? "" : errorCode.getMessage());
        Map<String, Object> action = new HashMap<>();
        action.put("type", ResultActionType.streamDone.name());
        action.put("data", data);
        // The outer map and list are immutable singletons; only the inner maps can be changed.
        return Collections.singletonMap("actionList", Collections.singletonList(action));
    }
}
