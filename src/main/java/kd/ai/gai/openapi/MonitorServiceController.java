/*
 * Saves and queries trace logs for GPT steps and events. Each save checks
 * PermUtils.hasAddLogPermission, assigns a chat session id when the log has none and delegates to
 * MonitorServiceHelper. It then records elapsed time through APIDetailService.insert, with code
 * 010 for steps and 011 for events. Each query checks hasQueryLogPermission and returns the
 * helper's JSON. A missing permission gives a failure result; any exception is logged and returned
 * as a failure with its message.
 */
package kd.ai.gai.openapi;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.UUID;

import kd.ai.gai.core.service.APIDetailService;
import kd.ai.gai.core.trace.MonitorServiceHelper;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.EventLogResult;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.ai.gai.core.trace.entity.StepLogResult;
import kd.ai.gai.core.trace.util.CommonUtil;
import kd.ai.gai.core.trace.util.PermUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.StringUtils;

@ApiController(value = "gai", desc = "监控日志")
@ApiMapping(value = "/monitor")
public class MonitorServiceController implements Serializable {

    private static final Log logger = LogFactory.getLog(MonitorServiceController.class);

    /**
     * Timing is recorded on the success path with status "0" and on the exception path with
     * BaseResult.FAILED, so a failing save still leaves a timing row. The no-permission path
     * records nothing.
     */
    @ApiPostMapping(value = "/saveStepLog", desc = "GPT Step日志接口")
    public CustomApiResult<@ApiResponseBody StepLogResult> saveStepLog(@ApiRequestBody StepLog log) {
        StepLogResult stepLogResult;
        long startTime = System.currentTimeMillis();
        try {
            boolean flag = PermUtils.hasAddLogPermission();
            logger.info("API 调用，saveStepLog，是否有新增权限：{}", flag);
            if (flag) {
                // A generated id is a random UUID with its four hyphens removed, which leaves 32
                // hex characters. Each log saved without a chat session id therefore starts its
                // own new session rather than joining an existing one.
                if (StringUtils.isEmpty(log.getChatSessionId())){
                    log.setChatSessionId(UUID.randomUUID().toString().replaceAll("-", ""));
                }
                stepLogResult = MonitorServiceHelper.saveStepLog(log);
                APIDetailService.insert("010", System.currentTimeMillis() - startTime, "0", "");
                return CustomApiResult.success(stepLogResult);
            } else {
                return CustomApiResult.fail(BaseResult.FAILED, "无新增权限");
            }
        } catch (Exception e) {
            logger.error(String.format("save step log error : %s", CommonUtil.getStackTrace(e)));
            APIDetailService.insert("010", System.currentTimeMillis() - startTime, BaseResult.FAILED, "");
            return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
        }
    }

    @ApiPostMapping(value = "/saveEventLog", desc = "GPT Event日志接口")
    public CustomApiResult<@ApiResponseBody EventLogResult> saveEventLog(@ApiRequestBody EventLog log) {
        EventLogResult eventLogResult;
        long startTime = System.currentTimeMillis();
        try {
            boolean flag = PermUtils.hasAddLogPermission();
            logger.info("API 调用，saveStepLog，是否有新增权限：{}", flag);
            if (flag) {
                // The caller's EventLog object is modified in place before it is saved, so the
                // generated id is what gets stored.
                if (StringUtils.isEmpty(log.getChatSessionId())){
                    log.setChatSessionId(UUID.randomUUID().toString().replaceAll("-", ""));
                }
                eventLogResult = MonitorServiceHelper.saveEventLog(log);
                APIDetailService.insert("011", System.currentTimeMillis() - startTime, "0", "");
                return CustomApiResult.success(eventLogResult);
            } else {
                return CustomApiResult.fail(BaseResult.FAILED, "无新增权限");
            }
        } catch (Exception e) {
            logger.error(String.format("save event log error : %s", CommonUtil.getStackTrace(e)));
            // Same code "011" as the success path; only the status argument tells a failed save
            // apart from a successful one.
            APIDetailService.insert("011", System.currentTimeMillis() - startTime, BaseResult.FAILED, "");
            return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
        }
    }

    /**
     * Looks up by the string chat session id that the save endpoints accept or generate. The
     * sibling query below uses a numeric long sessionId, a different key.
     */
    @ApiGetMapping(value = "/queryStepLogsByChatSessionId", desc = "通过ChatSessionId查询所有Step日志查询接口")
    public CustomApiResult<@ApiResponseBody JSONObject> queryStepLogsByChatSessionId(
            @ApiParam(value = "chatSessionId", required = true) String chatSessionId) {
        try {
            boolean flag = PermUtils.hasQueryLogPermission();
            logger.info("API 调用，saveStepLog，是否有查询权限：{}", flag);
            if (flag) {
                JSONObject data = MonitorServiceHelper.queryStepLogsByChatSessionId(chatSessionId);
                return CustomApiResult.success(data);
            } else {
                return CustomApiResult.fail(BaseResult.FAILED, "无查询权限");
            }
        } catch (Exception e) {
            logger.error(String.format("query step log error : %s", CommonUtil.getStackTrace(e)));
            return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
        }
    }

    /**
     * Unlike the save endpoints, neither query records timing through APIDetailService.
     */
    @ApiGetMapping(value = "/queryStepLogsBySessionId", desc = "通过sessionId查询所有Step日志查询接口")
    public CustomApiResult<@ApiResponseBody JSONObject> queryStepLogsBySessionId(
            @ApiParam(value = "sessionId", required = true) long sessionId) {
        try {
            boolean flag = PermUtils.hasQueryLogPermission();
            logger.info("API 调用，saveStepLog，是否有查询权限：{}", flag);
            if (flag) {
                JSONObject data = MonitorServiceHelper.queryStepLogsBySessionId(sessionId);
                return CustomApiResult.success(data);
            } else {
                return CustomApiResult.fail(BaseResult.FAILED, "无查询权限");
            }
        } catch (Exception e) {
            logger.error(String.format("query step log error : %s", CommonUtil.getStackTrace(e)));
            return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
        }
    }
}
