/*
 * Accepts step and event trace logs as snake_case JSON, stores them through MonitorServiceHelper
 * and answers with a BaseResult that is also serialized in snake_case. Both methods follow the
 * same path: parse with a fresh ParserConfig, give the log a generated session id when it has
 * none, then save. On any exception they return a result marked failed with the exception message
 * instead of throwing.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.util.UUID;

import kd.ai.gai.core.trace.MonitorServiceHelper;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.EventLogResult;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.ai.gai.core.trace.entity.StepLogResult;
import kd.ai.gai.core.trace.util.CommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class GaiMonitorServiceImpl implements GaiMonitorService {

    private static final Log logger = LogFactory.getLog(GaiMonitorServiceImpl.class);

    /**
     * 保存步骤日志
     * @param paramsJson 参数
     * @return 返回基本结果
     */
    @Override
    public String saveStepLog(String paramsJson) {
        BaseResult logResult = new BaseResult();
        try {
            ParserConfig config = new ParserConfig();
            config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
            // Field names map to snake_case and smart matching is turned off, so input keys are
            // expected in that exact form, such as chat_session_id for chatSessionId.
            StepLog log = JSON.parseObject(paramsJson, StepLog.class, config, Feature.DisableFieldSmartMatch);
            if(StringUtils.isEmpty(log.getChatSessionId())){
                // The generated id is a random UUID with its four hyphens removed and an MS prefix
                // added, 2 plus 32 characters, for example MS followed by 32 hex digits.
                log.setChatSessionId(String.format("MS%s", UUID.randomUUID().toString().replaceAll("-", "")));
            }
            StepLogResult stepLogResult = MonitorServiceHelper.saveStepLog(log);
            logResult.setData(stepLogResult);
        } catch (Exception e) {
            // The full stack trace goes only to the log, while the caller receives just the
            // exception message together with the FAILED code and a false status.
            logger.error(String.format("save step log error : %s", CommonUtil.getStackTrace(e)));
            logResult.setErrCode(BaseResult.FAILED);
            logResult.setErrMsg(e.getMessage());
            logResult.setStatus(Boolean.FALSE);
        }
        // The response uses snake_case keys as well, matching the input convention, so data and
        // error fields come back in the same form the caller sent.
        SerializeConfig serializeConfig = new SerializeConfig();
        serializeConfig.setPropertyNamingStrategy(PropertyNamingStrategy.SnakeCase);
        return JSONObject.toJSONString(logResult, serializeConfig);
    }

    /**
     * 保存事件日志
     * @param paramsJson 参数
     * @return 返回基本结果
     */
    @Override
    public String saveEventLog(String paramsJson) {
        BaseResult logResult = new BaseResult();
        try {
            ParserConfig config = new ParserConfig();
            config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
            EventLog log = JSON.parseObject(paramsJson, EventLog.class, config, Feature.DisableFieldSmartMatch);
            // Same defaulting as saveStepLog, so an event without a session id still gets a unique
            // one before it is stored.
            if(StringUtils.isEmpty(log.getChatSessionId())){
                log.setChatSessionId(String.format("MS%s", UUID.randomUUID().toString().replaceAll("-", "")));
            }
            EventLogResult eventLogResult = MonitorServiceHelper.saveEventLog(log);
            logResult.setData(eventLogResult);
        } catch (Exception e) {
            logger.error(String.format("save event log error : %s", CommonUtil.getStackTrace(e)));
            logResult.setErrCode(BaseResult.FAILED);
            logResult.setErrMsg(e.getMessage());
            logResult.setStatus(Boolean.FALSE);
        }
        SerializeConfig serializeConfig = new SerializeConfig();
        serializeConfig.setPropertyNamingStrategy(PropertyNamingStrategy.SnakeCase);
        return JSONObject.toJSONString(logResult, serializeConfig);
    }
}
