/*
 * Calls the agent service with JSON strings. agentStart is refused by the license check, with an
 * error message and no data. updateAgent stores the new model's number and name, and fails for an
 * unknown agent.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;

class GaiAgentServiceImplTest {
    GaiAgentServiceImpl api = new GaiAgentServiceImpl();

    @Test
    void agentStartIsRefusedByTheLicence() {
        // The reply is JSON with status, errMsg and data entries.
        JSONObject r = JSONObject.parseObject(api.agentStart("{}", "{\"agentId\":\"7\",\"input\":\"hi\"}"));
        assertFalse(r.getBooleanValue("status"));
        assertFalse(r.getString("errMsg").isEmpty());
        assertNull(r.get("data"));
    }

    @Test
    void updateAgent() {
        DynamicObject agent = new DynamicObject("gai_agent");
        agent.set("llm", "gai-chat-lite");
        SaveServiceHelper.save(new DynamicObject[]{agent});
        JSONObject r = JSONObject.parseObject(api.updateAgent("{}", "{\"agentId\":\"" + agent.getPkValue() + "\",\"llmNumber\":\"gai-chat-pro\"}"));
        assertTrue(r.getBooleanValue("status"));
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(agent.getPkValue(), "gai_agent");
        assertEquals("gai-chat-pro", saved.getString("llm"));
        // The display name is derived from the model number rather than passed in.
        assertEquals("对话模型-专业版", saved.getString("llmname"));
        // Agent 1 does not exist, so the update reports failure.
        assertFalse(JSONObject.parseObject(api.updateAgent("{}", "{\"agentId\":\"1\",\"llmNumber\":\"x\"}")).getBooleanValue("status"));
    }
}
