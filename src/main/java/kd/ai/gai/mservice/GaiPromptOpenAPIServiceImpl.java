/*
 * Runs a prompt, looked up by its number, through the LLM handler pipeline and returns the result
 * as a microservice response map. The three session-aware entry points chain into
 * syncCallUseDynamicRepoTopK: the shorter forms pass null repository ids and a top-K of 0. Those
 * calls keep a Context per chat session in FlowCacheData, so repeated calls with the same session
 * id share conversation history. The stateless syncCall builds a new Context each time and also
 * records the call's timing in APIDetailService.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.helper.GPTLicenseHelper;
import kd.ai.gai.core.service.APIDetailService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 提示-OpenAPI服务
 *
 */
public class GaiPromptOpenAPIServiceImpl implements GaiPromptOpenAPIService {

    private final static Log logger = LogFactory.getLog(GaiPromptOpenAPIServiceImpl.class);

    @Override
    public Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams) {
        // A null repoIds list also makes the log label read "含对话历史" rather than the
        // dynamic-repository label.
        return syncCallUseDynamicRepo(chatSessionId, isStream, promptNumber, input, varParams, null);
    }

    @Override
    public Map<String, Object> syncCallUseDynamicRepo(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams, List<Long> repoIds) {
        return syncCallUseDynamicRepoTopK(chatSessionId, isStream, promptNumber, input, varParams, repoIds, 0);
    }

    @Override
    public Map<String, Object> syncCallUseDynamicRepoTopK(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams, List<Long> repoIds, int useKnowledgeTopK) {
        // A fresh request id is made on each call; it tags the response and, for a first
        // conversation, becomes the session id.
        String requestId = APIResultHelper.buildRequestId();
        String opDesc = repoIds == null ? "含对话历史" : "动态知识库+含对话历史";

        if (StringUtils.isEmpty(chatSessionId)) {
            // With no session id, the request id becomes the session key. The context is stored
            // under it, so a caller that reuses this id continues the same conversation.
            chatSessionId = requestId;
            logger.info("【GPT提示-OpenAPI服务】同步调用({})-开始，第一次会话，chatSessionId为空，初始化:{}", opDesc, chatSessionId);
        }

        Context context = FlowCacheData.getContext(chatSessionId);
        // The first call for a session creates the context and caches it; later calls with that id
        // reuse the cached context unchanged.
        if (Objects.isNull(context)) {
            context = Context.create(SLIDEENV.API_MSERVICE, chatSessionId, null, 0L, null, null, null);
            FlowCacheData.putContext(chatSessionId, context);
            logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-开始，第一次会话，requestId:%s,构建 Context：%s", requestId, JSON.toJSONString(context)));
        }
        DynamicObject prompt = QueryServiceHelper.queryOne("gai_prompt", "id,name", new QFilter[]{new QFilter("number", "=", promptNumber)});
        // An unknown prompt number returns an error map rather than throwing. The session context
        // may already have been cached by then.
        if (Objects.isNull(prompt)) {
            return MserviceResultHelper.buildErr(requestId, GaiErrorCode.PRAMPT_NO_EXIET_ERROR);
        }
        long promptId = prompt.getLong("id");
        //检查license
        GPTLicenseHelper.checkLic("gai_prompt", promptId);
        APILLMMessage message = new APILLMMessage();
        message.setParamMap(varParams);
        message.setPromptId(promptId);
        message.setUserInput(input);
        message.setStream(isStream);
        message.setRepoIdList(repoIds);
        // The top-K value is passed on as given; the shorter overloads supply 0.
        message.setUseKnowledgeTopK(useKnowledgeTopK);
        Result result = HandlerFactory.runHandler(context, message);
        logger.info("【GPT提示-OpenAPI服务】同步调用({})-结束，requestId: {},LLM 结果：{}", opDesc, requestId, JSON.toJSONString(result));
        return MserviceResultHelper.build(requestId, result);
    }

    @Override
    public Map<String, Object> syncCall(boolean isStream, String promptNumber, String input, Map<String, String> varParams) {
        // Start time is taken before the prompt lookup, so the recorded duration covers lookup,
        // license check and the model call.
        Long startTime = System.currentTimeMillis();
        String requestId = APIResultHelper.buildRequestId();

        DynamicObject prompt = QueryServiceHelper.queryOne("gai_prompt", "id,name", new QFilter[]{new QFilter("number", "=", promptNumber)});
        if (Objects.isNull(prompt)) {
            return MserviceResultHelper.buildErr(requestId, GaiErrorCode.PRAMPT_NO_EXIET_ERROR);
        }
        long promptId = prompt.getLong("id");
        //检查license
        GPTLicenseHelper.checkLic("gai_prompt", promptId);

        APILLMMessage message = new APILLMMessage();
        message.setParamMap(varParams);
        message.setPromptId(promptId);
        message.setUserInput(input);
        message.setStream(isStream);
        // A new context per call means no history is carried between syncCall invocations.
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        Result result = HandlerFactory.runHandler(context, message);
        logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-结束，requestId: %s,LLM 结果：%s", requestId, JSON.toJSONString(result)));
        // Detail is recorded only on this path and only after the handler runs, so an unknown
        // prompt number returns early without a record.
        APIDetailService.insert("002", System.currentTimeMillis() - startTime, result.getErrorCode().getCode(), context.getChatSessionId());
        return MserviceResultHelper.build(requestId, result);
    }

}
