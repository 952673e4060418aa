/*
 * Exposes agent operations as string-in, string-out microservice calls. Each method parses the
 * JSON bizParams, works through the chat, message, run or agent-record services, and returns a
 * BaseResult serialized to JSON. Expected failures come back as BaseResult.fail and are not
 * thrown. agentStart caches a chat Context in FlowCacheData under the session id, records the user
 * message and hands the agent run to a background thread, then returns the session and run ids at
 * once. Callers pass that run id to runMessage to read the assistant reply, or to agentCancel to
 * stop a run that has not yet ended.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.api.mservice.query.MsRequiredParams;
import kd.ai.gai.core.domain.dto.agent.ApiChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.ChatSessionDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.dto.agent.Run;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.enuz.SkillSrcEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.enuz.agent.GaiFormIdEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.ai.gai.core.helper.GPTLicenseHelper;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.agent.ChatService;
import kd.ai.gai.core.service.agent.MessageService;
import kd.ai.gai.core.service.agent.RunService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.ai.gai.core.util.AgentThreadUtils;
import kd.ai.gai.core.util.StrUtils;
import kd.ai.gai.pojo.agent.AgentStartParams;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class GaiAgentServiceImpl implements GaiAgentService {
    private static final Log logger = LogFactory.getLog(GaiAgentServiceImpl.class);
    @Override
    public String agentStart(String requiredParams, String bizParams) {
        logger.info("agentStart requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        // bizParams is bound to AgentStartParams. agentId must be numeric, because the license
        // check parses it with Long.parseLong.
        AgentStartParams agentStartParams = JSONObject.parseObject(bizParams, AgentStartParams.class);
        String agentId = agentStartParams.getAgentId();
        MsRequiredParams msRequiredParams = JSONObject.parseObject(requiredParams, MsRequiredParams.class);
        String chatSessionId = null;
        Context context = null;
        // An empty session id starts a new conversation: a fresh API_MSERVICE Context generates
        // the id and is cached so later calls can find it. Otherwise the context already cached
        // under the given id is reused.
        if (StringUtils.isEmpty(agentStartParams.getChatSessionId())) {
            context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
            chatSessionId = context.getChatSessionId();

            FlowCacheData.putContext(chatSessionId, context);
        } else {
            chatSessionId = agentStartParams.getChatSessionId();
            context = FlowCacheData.getContext(chatSessionId);
        }
        //校验许可
        if (Context.needCheckLicense(context)) {
            // A license failure is logged and returned as a failed BaseResult carrying the error
            // code's message, so no message is recorded and no run starts.
            try {
                GPTLicenseHelper.checkLic(GaiFormIdEnum.GAI_AGENT.getId(), Long.parseLong(agentId));
            } catch (KDBizException e) {
                logger.error(e.getMessage(), e);
                return JSONObject.toJSONString(BaseResult.fail(e.getErrorCode().getMessage()));
            }
        }
        // The agent becomes the context's current skill, typed AGENT with USER as its source; the
        // same skill object is also attached to the user message.
        Skill skill = new Skill();
        skill.setId(agentId);
        skill.setType(Skill.Type.AGENT);
        skill.setSkillSrc(SkillSrcEnum.USER);
        context.setCurrentSkill(skill);

        // The context is cached again after the skill is set, so the cached entry carries the
        // current skill.
        FlowCacheData.putContext(chatSessionId, context);
        // configJo is stored with the user message as its config JSON and carries the callback
        // info, the caller's required params, the environment and the push flag.
        JSONObject configJo = new JSONObject();
        configJo.put("callBackInfo", agentStartParams.getCallBackInfo());
        configJo.put("requiredParams", msRequiredParams);
        configJo.put("slideEnv", SLIDEENV.API_MSERVICE);
        configJo.put("needPushMsg", agentStartParams.getNeedPushMsg());

        // 创建用户消息
        Message userMessage = MessageService.insertMessage(context.getChatSessionId(), agentStartParams.getInput(), "", configJo.toJSONString(), skill, ChatMessageTypeEnum.USER, !Boolean.FALSE.equals(agentStartParams.getNeedPushMsg()) ? EnableEnum.YES : EnableEnum.NO);
        // needPushMsg has three states. Null or true enables pushing on the message and sets
        // asTool to "false". Only an explicit false disables pushing and sets asTool to "true";
        // for example, needPushMsg=false gives EnableEnum.NO and asTool="true".
        Map<String, String> inParaMap = new HashMap<>();
        //不推送消息给用户时作为工具执行，否则按普通智能体执行
        inParaMap.put("asTool",agentStartParams.getNeedPushMsg()!=null && !agentStartParams.getNeedPushMsg()?"true":"false");
        // 异步执行
        Context con = context;
        // context is reassigned above, so the lambda needs the effectively final copy con.
        // startJavaAgentChat runs on the AgentThreadUtils executor, and this method returns
        // without waiting for it.
        AgentThreadUtils.execute(() -> ChatService.startJavaAgentChat(con, userMessage, inParaMap));
        JSONObject dataJo = new JSONObject();
        dataJo.put("chatSessionId", chatSessionId);
        // The runId comes from the inserted user message and is returned as a string; runMessage
        // and agentCancel expect this id.
        dataJo.put("runId", String.valueOf(userMessage.getRunId()));

        String result = JSONObject.toJSONString(new BaseResult(dataJo));
        logger.info("agentStart result:{}", result);
        return result;
    }

    @Override
    public String runMessage(String requiredParams, String bizParams) {
        logger.info("runMessage requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
        // runId is read as a string and parsed, so a missing or non-numeric value throws
        // NumberFormatException rather than producing a failed result.
        long runId = Long.parseLong(bizParamsJo.getString("runId"));
        ApiChatMessageDTO apiChatMessageDTO = MessageService.getAssistantMessage(runId);
        // A null DTO means no assistant message exists for the run, and this is reported as a
        // failed result with the id in the text.
        if (apiChatMessageDTO == null) {
            String errMsg = String.format("执行消息:%s不存在", runId);
            return JSONObject.toJSONString(BaseResult.fail(errMsg));
        }
        String result = JSONObject.toJSONString(new BaseResult(apiChatMessageDTO));
        logger.info("runMessage result:{}", result);
        return result;
    }

    @Override
    public String agentCancel(String requiredParams, String bizParams) {
        logger.info("agentCancel requiredParams:{}, bizParams:{}", requiredParams, bizParams);

        JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
        long runId = Long.parseLong(bizParamsJo.getString("runId"));
        Run run = RunService.getRunById(runId);
        JSONObject dataJo = new JSONObject();
        if (run != null) {
            // A run that is already in an end status cannot be cancelled and gets a failed result.
            // Otherwise the cancel goes through the run's chat session.
            if (RunStepStatusEnum.isEndStatus(run.getRunStatus())) {
                return JSONObject.toJSONString(BaseResult.fail("执行已结束，不支持取消"));
            }
            ChatSessionDTO chatSessionDTO = ChatService.getChatSession(run.getSessionId());
            ChatService.agentCancel(chatSessionDTO.getId(), runId);

            // The response reports CANCELLED right after ChatService.agentCancel returns, without
            // reading the run again.
            dataJo.put("runStatus", RunStepStatusEnum.CANCELLED.getId());
            dataJo.put("runId", String.valueOf(run.getRunId()));
            String result = JSONObject.toJSONString(new BaseResult(dataJo));
            logger.info("runMessage result:{}", result);
            return result;
        } else {
            String errMsg = String.format("执行记录:%s不存在", runId);
            return JSONObject.toJSONString(BaseResult.fail(errMsg));
        }
    }

    @Override
    public String updateAgent(String requiredParams, String bizParams) {
        logger.info("updateAgent requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
        // agentId must be numeric. llmNumber is written unchanged into the agent's llm field.
        long agentId = Long.parseLong(bizParamsJo.getString("agentId"));
        String llmNumber = bizParamsJo.getString("llmNumber");
        DynamicObject agentDo = BusinessDataServiceHelper.loadSingle(agentId, GaiFormIdEnum.GAI_AGENT.getId());
        if (agentDo != null) {
            agentDo.set("llm", llmNumber);

            // 更新llmName
            List<Map<String, Object>> serviceList = AiccService.getLlmList();
            // The display name is looked up in AiccService's model list by matching number, and
            // the first match wins. If nothing matches, llmname keeps its previous value.
            for (Map<String, Object> service : serviceList) {
                if (llmNumber.equals(service.get("number"))) {
                    agentDo.set("llmname", (String) service.get("name"));
                    break;
                }
            }

            // The record is saved once, after both llm and llmname have been set.
            SaveServiceHelper.save(new DynamicObject[]{agentDo});

            JSONObject dataJo = new JSONObject();

            // The primary key is cast to Long and turned into a string by StrUtils.longAsString.
            dataJo.put("agentId", StrUtils.longAsString((Long)agentDo.getPkValue()));
            dataJo.put("llmNumber", llmNumber);

            String result = JSONObject.toJSONString(new BaseResult(dataJo));
            logger.info("updateAgent result:{}", result);
            return result;
        } else {
            String errMsg = String.format("智能体:%s不存在", agentId);
            return JSONObject.toJSONString(BaseResult.fail(errMsg));
        }

    }

    /**
     * Logs the raw parameter JSON and echoes it back as the data of a successful BaseResult.
     */
    public String callbacktest(String paramJson){
        logger.info("callbacktest paramJson:{}",paramJson);
        return JSONObject.toJSONString(new BaseResult(paramJson));
    }
}
