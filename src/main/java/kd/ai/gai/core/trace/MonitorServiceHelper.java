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

/**
 * 监控日志：步骤日志存 gai_step_log，事件日志存 gai_event_log
 */
public class MonitorServiceHelper {

    private static final String STEP_LOG = "gai_step_log";
    private static final String EVENT_LOG = "gai_event_log";

    public static StepLogResult saveStepLog(StepLog log) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(STEP_LOG);
        row.set("chatsessionid", log.getChatSessionId());
        row.set("sessionid", log.getSessionId());
        row.set("stepname", log.getStepName());
        row.set("steptype", log.getStepType());
        row.set("input", log.getInput());
        row.set("output", log.getOutput());
        row.set("status", log.getStatus());
        row.set("cost", log.getCost());
        row.set("starttime", log.getStartTime());
        SaveServiceHelper.save(new DynamicObject[]{row});
        return new StepLogResult(row.getLong("id"), log.getChatSessionId());
    }

    public static EventLogResult saveEventLog(EventLog log) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(EVENT_LOG);
        row.set("chatsessionid", log.getChatSessionId());
        row.set("sessionid", log.getSessionId());
        row.set("eventname", log.getEventName());
        row.set("eventtype", log.getEventType());
        row.set("content", log.getContent());
        row.set("eventtime", log.getEventTime());
        SaveServiceHelper.save(new DynamicObject[]{row});
        return new EventLogResult(row.getLong("id"), log.getChatSessionId());
    }

    public static JSONObject queryStepLogsByChatSessionId(String chatSessionId) {
        return queryStepLogs("chat_session_id", "chatsessionid", chatSessionId);
    }

    public static JSONObject queryStepLogsBySessionId(long sessionId) {
        return queryStepLogs("session_id", "sessionid", sessionId);
    }

    /** 会话的步骤日志，按保存顺序，键为 snake_case */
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
        config.setPropertyNamingStrategy(PropertyNamingStrategy.SnakeCase);
        JSONObject data = new JSONObject();
        data.put(key, value);
        data.put("step_logs", JSON.toJSON(logs, config));
        return data;
    }
}
