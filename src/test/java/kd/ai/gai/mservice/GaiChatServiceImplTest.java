/*
 * Tests the chat service in three ways. Message lists are grouped by session and filtered by start
 * time and enablement. sendMsg accepts type 2 but refuses type 1. pushCallbackMsg buffers streamed
 * chunks in the app cache until stream done; then the buffer is cleared and the joined text is
 * saved as a completed assistant message.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.EngineCache;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.service.agent.MessageService;
import kd.bos.context.RequestContext;

import org.junit.jupiter.api.Test;

class GaiChatServiceImplTest {
    GaiChatServiceImpl api = new GaiChatServiceImpl();

    /** new session with a user message */
    static String session(String input) {
        // Every session belongs to user 72. The context is cached under its session id so later
        // service calls can find it.
        RequestContext.get().setCurrUserId(72L);
        Context c = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        FlowCacheData.putContext(c.getChatSessionId(), c);
        MessageService.insertMessage(c.getChatSessionId(), input, "", "{}", null, ChatMessageTypeEnum.USER, EnableEnum.YES);
        return c.getChatSessionId();
    }

    static long runId(String cs) {
        // Run id of the session's latest user message, which is how the assistant message is
        // looked up.
        return MessageService.getLastUserMessage(cs, null).getRunId();
    }

    /** chat session id -> contents */
    Map<String, List<String>> list(String a, String b, long startTime) {
        // Both session ids and a start time in milliseconds go in the business JSON. The reply's
        // list holds one item per session, each with its messages.
        String biz = "{\"chatSessionIdList\":[\"" + a + "\",\"" + b + "\"],\"startTime\":" + startTime + "}";
        Map<String, List<String>> groups = new HashMap<>();
        JSONObject.parseObject(api.getMessageList("{}", biz)).getJSONObject("data").getJSONArray("list").forEach(o -> {
            JSONObject item = (JSONObject) o;
            groups.put(item.getString("chatSessionId"), item.getJSONArray("messageList").stream()
                    .map(m -> ((JSONObject) m).getString("content")).toList());
        });
        return groups;
    }

    @Test
    void getMessageListGroupsBySessionFromStartTime() {
        String a = session("a1");
        String b = session("b1");
        Message old = new Message();
        old.setContentTag("old");
        old.setType(2L);
        old.setEnable("1");
        // Created at 1000 ms, type 2 and enabled, so it is listed from start time 0 but not from
        // 2000.
        old.setCreateTime(new Date(1000L));
        MessageService.saveMessage(a, old);
        // Inserted disabled, so it never appears in either list.
        MessageService.insertMessage(b, "hidden", "", "{}", null, ChatMessageTypeEnum.ASSISTANT, EnableEnum.NO);
        assertEquals(Map.of(a, List.of("a1", "old"), b, List.of("b1")), list(a, b, 0L));
        assertEquals(Map.of(a, List.of("a1"), b, List.of("b1")), list(a, b, 2000L));
    }

    @Test
    void sendMsg() {
        String cs = session("q");
        String biz = "{\"chatSessionId\":\"" + cs + "\",\"content\":\"answer\",\"type\":";
        // Type 1 is refused; type 2 is saved as the assistant answer for the session's last run.
        assertFalse(JSONObject.parseObject(api.sendMsg("{}", biz + "1}")).getBooleanValue("status"));
        assertTrue(JSONObject.parseObject(api.sendMsg("{}", biz + "2}")).getBooleanValue("status"));
        assertEquals("answer", MessageService.getAssistantMessage(runId(cs)).getContent());
    }

    @Test
    void pushCallbackMsgBuffersTheStreamAndSavesTheAnswer() {
        String cs = session("say hello");
        // Each action is one push: waiting, two chat chunks Hel and lo, then streamDone.
        String[] actions = {"waiting", "chat\",\"data\":{\"message\":\"Hel\"}", "chat\",\"data\":{\"message\":\"lo\"}", "streamDone"};
        for (String action : actions) {
            String biz = "{\"chatSessionId\":\"" + cs + "\",\"resultVoMap\":{\"actionList\":[{\"type\":\"" + action
                    + (action.contains("data") ? "" : "\",\"data\":{}") + "}]}}";
            assertTrue(JSONObject.parseObject(api.pushCallbackMsg("{}", biz)).getBooleanValue("status"));
            String buffer = EngineCache.getAppCache(cs).get("streamBuffer" + cs, String.class);
            if (action.contains("Hel")) {
                // After the first chunk, the buffer holds JSON whose message is Hel.
                assertEquals("Hel", JSONObject.parseObject(buffer).getString("message"));
            }
        }
        // Stream done clears the buffer, and the saved answer is both chunks joined, Hello.
        assertNull(EngineCache.getAppCache(cs).get("streamBuffer" + cs, String.class));
        assertEquals("Hello", MessageService.getAssistantMessage(runId(cs)).getContent());
        assertEquals("completed", MessageService.getAssistantMessage(runId(cs)).getRunStatus());
    }
}
