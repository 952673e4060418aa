/*
 * Sends chat events to the client of a session. Each event is wrapped as
 * {"actionList":[{"type":...,"data":...}]}. It goes to the session's SSE iterator when one is
 * cached, otherwise over the websocket keyed by the chat session id. The typed helpers build the
 * data for waiting, chat, streamDone, waitingDone and changeConfig. pushWaitingDone also ends the
 * session's SSE stream after sending.
 */
package kd.ai.gai.core.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ai.gai.core.domain.dto.GaiInitConfig;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.enuz.ResultActionType;
import kd.ai.gai.core.sse.cache.SSEIteratorCache;
import kd.ai.gai.core.sse.iterator.AbstractSSEIterator;
import kd.bos.websocket.WebSocketServiceHelper;

public class PushMsgService {

    public static void doPush(Context context, JSONObject msg) {
        // The SSE iterator takes precedence; the websocket is used only when the session has none.
        AbstractSSEIterator iterator = SSEIteratorCache.get(context.getChatSessionId());
        if (iterator != null) {
            iterator.put(msg.toJSONString());
        } else {
            WebSocketServiceHelper.push(context.getChatSessionId(), msg.toJSONString());
        }
    }

    public static void push(Context context, ResultActionType type, Map<String, Object> data) {
        // type is the enum constant's name; ResultActionType.waitingDone, for example, is sent as
        // "waitingDone".
        JSONObject action = new JSONObject().fluentPut("type", type.name()).fluentPut("data", data);
        doPush(context, new JSONObject().fluentPut("actionList", new JSONArray().fluentAdd(action)));
    }

    public static void pushWaiting(Context context, String taskId) {
        push(context, ResultActionType.waiting, new JSONObject().fluentPut("taskId", taskId));
    }

    public static void pushChat(Context context, String taskId, String message, String messageId) {
        push(context, ResultActionType.chat, new JSONObject().fluentPut("taskId", taskId).fluentPut("message", message)
                .fluentPut("messageId", messageId));
    }

    public static void pushStreamDown(Context context, String taskId, String code, String message, String messageId, String runId) {
        push(context, ResultActionType.streamDone, new JSONObject().fluentPut("taskId", taskId).fluentPut("code", code)
                .fluentPut("message", message).fluentPut("messageId", messageId).fluentPut("runId", runId));
    }

    public static void pushWaitingDone(Context context, long costTime, String taskId) {
        push(context, ResultActionType.waitingDone, new JSONObject().fluentPut("taskId", taskId).fluentPut("costTime", costTime));
        // Finishing comes after the push, so waitingDone still travels through the iterator.
        SSEIteratorCache.finish(context.getChatSessionId(), null);
    }

    public static void pushChangeConfig(Context context, GaiInitConfig config) {
        // The config is converted to a JSON object so it can serve as the data map.
        push(context, ResultActionType.changeConfig, (JSONObject) JSON.toJSON(config));
    }
}
