/*
 * Runs Java agent chats for stored agents and reads the run status through the agent service's
 * runMessage and agentCancel calls. A run goes from running to completed with the input echoed
 * back. A cancelled run stays cancelled. Runs for an unknown agent or an unserved model end failed
 * with an error. Cancelling an ended or unknown run, and polling an unknown run, report status
 * false.
 */
package kd.ai.gai.core.service.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.mservice.GaiAgentServiceImpl;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;

class ChatServiceTest {
    static final GaiAgentServiceImpl API = new GaiAgentServiceImpl();
    static final Map<String, String> AS_TOOL = Map.of("asTool", "true");
    /**
     * Shared context whose chat session receives every message inserted by the test.
     */
    Context ctx = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);

    /**
     * Sets user 71 on the request, then inserts an enabled user message for the given agent id.
     * The returned message carries the run id to poll.
     */
    Message userMessage(String agentId, String input) {
        RequestContext.get().setCurrUserId(71L);
        Skill skill = new Skill();
        skill.setId(agentId);
        return MessageService.insertMessage(ctx.getChatSessionId(), input, "", "{}", skill, ChatMessageTypeEnum.USER, EnableEnum.YES);
    }

    /**
     * Stores an agent on the given model with the instruction repeat and returns its key as text.
     */
    static String agent(String llm) {
        DynamicObject agent = new DynamicObject("gai_agent");
        agent.set("llm", llm);
        agent.set("instruction", "repeat");
        SaveServiceHelper.save(new DynamicObject[]{agent});
        return String.valueOf(agent.getPkValue());
    }

    /**
     * Sends the run id as business parameters either to cancel or to poll, and parses the reply
     * JSON.
     */
    static JSONObject call(boolean cancel, long runId) {
        String biz = "{\"runId\":\"" + runId + "\"}";
        return JSONObject.parseObject(cancel ? API.agentCancel("{}", biz) : API.runMessage("{}", biz));
    }

    @Test
    void agentRunsToItsEnd() {
        Message m = userMessage(agent("gai-chat-lite"), "hi there");
        // Before the chat starts, polling already reports running.
        assertEquals("running", call(false, m.getRunId()).getJSONObject("data").getString("runStatus"));
        ChatService.startJavaAgentChat(ctx, m, AS_TOOL);
        JSONObject data = call(false, m.getRunId()).getJSONObject("data");
        // The run has ended by the time startJavaAgentChat returns.
        assertEquals("completed", data.getString("runStatus"));
        // With the repeat instruction, the expected content is the input itself.
        assertEquals("hi there", data.getString("content"));
    }

    @Test
    void cancelledRunStaysCancelled() {
        Message m = userMessage(agent("gai-chat-lite"), "stop me");
        // Cancelling before the chat starts sets cancelled, and starting afterwards does not
        // change it.
        assertEquals("cancelled", call(true, m.getRunId()).getJSONObject("data").getString("runStatus"));
        ChatService.startJavaAgentChat(ctx, m, AS_TOOL);
        assertEquals("cancelled", call(false, m.getRunId()).getJSONObject("data").getString("runStatus"));
        // A second cancel of the same run fails, and so do both calls for run id 1, which no
        // message has.
        assertFalse(call(true, m.getRunId()).getBooleanValue("status"));
        assertFalse(call(true, 1L).getBooleanValue("status"));
        assertFalse(call(false, 1L).getBooleanValue("status"));
    }

    @Test
    void failedRunsEnd() {
        // Agent id 424242 has no stored row, and gai-chat-v1 is a model that gets no answer.
        Message unknownAgent = userMessage("424242", "a");
        Message unservedModel = userMessage(agent("gai-chat-v1"), "b");
        for (Message m : new Message[]{unknownAgent, unservedModel}) {
            ChatService.startJavaAgentChat(ctx, m, AS_TOOL);
            JSONObject data = call(false, m.getRunId()).getJSONObject("data");
            assertEquals("failed", data.getString("runStatus"));
            assertNotNull(data.getString("error"));
            // A failed run cannot be cancelled.
            assertFalse(call(true, m.getRunId()).getBooleanValue("status"));
        }
    }
}
