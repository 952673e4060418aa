/*
 * Checks that the monitor service takes and returns snake_case JSON text. A step log saved without
 * a chat_session_id gets a generated id starting with "MS", and it can be read back through
 * MonitorServiceHelper. An event log keeps the chat_session_id it was given.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.ai.gai.core.trace.MonitorServiceHelper;
import org.junit.jupiter.api.Test;

class GaiMonitorServiceImplTest {

    @Test
    void saveSnakeCaseLogs() {
        GaiMonitorServiceImpl s = new GaiMonitorServiceImpl();
        JSONObject r = JSON.parseObject(s.saveStepLog("{\"session_id\":30401,\"step_name\":\"plan\",\"cost\":12}"));
        assertEquals("0", r.getString("err_code"));
        String cs = r.getJSONObject("data").getString("chat_session_id");
        // The request carried only a numeric session_id, so this chat session id was created by
        // the service.
        assertTrue(cs.startsWith("MS"));
        JSONObject log = MonitorServiceHelper.queryStepLogsByChatSessionId(cs).getJSONArray("step_logs").getJSONObject(0);
        assertEquals("plan", log.getString("step_name"));
        assertEquals(12, log.getIntValue("cost"));
        r = JSON.parseObject(s.saveEventLog("{\"chat_session_id\":\"cs-30401\",\"event_name\":\"click\"}"));
        assertEquals("cs-30401", r.getJSONObject("data").getString("chat_session_id"));
    }
}
