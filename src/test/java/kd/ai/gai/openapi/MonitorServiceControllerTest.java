/*
 * Tests that the monitor controller checks log permissions for the current user. saveAndQuery runs
 * as user 30301 with add and query rights granted. It saves two step logs and an event log, then
 * reads the steps back by chat session id and by session id. permissionRefused runs as 30302 with
 * no grants and expects refusal messages.
 */
package kd.ai.gai.openapi;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.List;
import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.ai.gai.core.trace.util.PermUtils;
import kd.ai.gai.mservice.GaiPrivacyServiceImplTest;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import org.junit.jupiter.api.Test;

class MonitorServiceControllerTest {

    /**
     * Each step carries both a chat session id and a session id, so both query paths below find
     * the same logs.
     */
    static StepLog step(String name) {
        StepLog log = new StepLog();
        log.setChatSessionId("cs-30301");
        log.setSessionId(30301L);
        log.setStepName(name);
        return log;
    }

    @Test
    void saveAndQuery() {
        GaiPrivacyServiceImplTest.as(30301, "t-303");
        PermissionServiceHelper.grant(30301, PermUtils.LOG_FORM_ID, PermUtils.PERM_ADD_LOG);
        PermissionServiceHelper.grant(30301, PermUtils.LOG_FORM_ID, PermUtils.PERM_QUERY_LOG);
        MonitorServiceController c = new MonitorServiceController();
        assertTrue(c.saveStepLog(step("first")).getData().getId() > 0);
        c.saveStepLog(step("second"));
        // An empty event log gets a generated chat session id of 32 characters.
        assertEquals(32, c.saveEventLog(new EventLog()).getData().getChatSessionId().length());
        // Both query paths must return the two steps in the order they were saved.
        for (JSONObject data : List.of(c.queryStepLogsByChatSessionId("cs-30301").getData(),
                c.queryStepLogsBySessionId(30301L).getData())) {
            JSONArray logs = data.getJSONArray("step_logs");
            assertEquals(2, logs.size());
            assertEquals("first", logs.getJSONObject(0).getString("step_name"));
            assertEquals("second", logs.getJSONObject(1).getString("step_name"));
        }
    }

    @Test
    void permissionRefused() {
        GaiPrivacyServiceImplTest.as(30302, "t-303");
        MonitorServiceController c = new MonitorServiceController();
        CustomApiResult<?> r = c.saveStepLog(step("x"));
        // A missing right comes back as status false with a message rather than an exception;
        // saving and querying have separate messages.
        assertFalse(r.isStatus());
        assertEquals("无新增权限", r.getMessage());
        assertEquals("无查询权限", c.queryStepLogsBySessionId(30301L).getMessage());
    }
}
