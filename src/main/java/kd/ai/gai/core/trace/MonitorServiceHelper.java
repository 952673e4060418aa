/*
 * Writes step and event trace logs to their own entities and reads step logs back as snake_case
 * JSON. Both save methods go through one generic save, which copies a log bean's JSON properties
 * onto a new row and returns the row so the caller can read its generated id. The read methods
 * select step logs by either the chat session id or the numeric session key, in ascending id
 * order. They rebuild StepLog beans from the columns and wrap them in a JSON object keyed by the
 * lookup value.
 */
package kd.ai.gai.core.trace;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.EventLogResult;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.ai.gai.core.trace.entity.StepLogResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MonitorServiceHelper {

    private static final String STEP_LOG = "gai_step_log";
    private static final String EVENT_LOG = "gai_event_log";

    public static StepLogResult saveStepLog(StepLog log) {
        // The id is read from the row after it is saved, so it is the key the save assigned.
        return new StepLogResult(save(STEP_LOG, log).getLong("id"), log.getChatSessionId());
    }

    public static EventLogResult saveEventLog(EventLog log) {
        return new EventLogResult(save(EVENT_LOG, log).getLong("id"), log.getChatSessionId());
    }

    private static DynamicObject save(String entity, Object log) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        ((JSONObject) JSON.toJSON(log)).forEach((k, v) -> row.set(k.toLowerCase(), v));
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static JSONObject queryStepLogsByChatSessionId(String chatSessionId) {
        // key names the lookup value in the output, and field is the column that is filtered on;
        // e.g. chat session id "c1" gives {chat_session_id: "c1", step_logs: [...]}.
        return queryStepLogs("chat_session_id", "chatsessionid", chatSessionId);
    }

    public static JSONObject queryStepLogsBySessionId(long sessionId) {
        return queryStepLogs("session_id", "sessionid", sessionId);
    }

    private static JSONObject queryStepLogs(String key, String field, Object value) {
        List<StepLog> logs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(STEP_LOG, "*", new QFilter[]{new QFilter(field, "=", value)}, "id asc")) {
            StepLog log = new StepLog();
            log.setChatSessionId(row.getString("chatsessionid"));
            log.setSessionId(row.getLong("sessionid"));
            log.setStepName(row.getString("stepname"));
            log.setStepType(row.getString("steptype"));
            log.setInput(row.getString("input"));
            log.setOutput(row.getString("output"));
            log.setStatus(row.getString("status"));
            log.setCost(row.getLong("cost"));
            log.setStartTime(row.getDate("starttime"));
            logs.add(log);
        }
        SerializeConfig config = new SerializeConfig();
        // A fresh config with snake_case naming turns property names such as stepName into keys
        // such as step_name, and only these logs are affected.
        config.setPropertyNamingStrategy(PropertyNamingStrategy.SnakeCase);
        JSONObject data = new JSONObject();
        data.put(key, value);
        data.put("step_logs", JSON.toJSON(logs, config));
        return data;
    }
}
