/*
 * Serves a streaming prompt call. run converts the JSON into prompt parameters and validates them,
 * creating a session when none is given. It then registers the iterator and calls the prompt open
 * API service with the prompt number, input, variables, repository IDs and top-K setting. A
 * non-zero error code in the result, or any exception, is written to the iterator as an ended
 * APILLMData record. run calls finish on the iterator itself only when an exception is caught.
 */
package kd.ai.gai.sse.chatservice;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.dto.Assistant;
import kd.ai.gai.core.domain.dto.PromptParams;
import kd.ai.gai.core.engine.APILLMData;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.sse.cache.SSEIteratorCache;
import kd.ai.gai.core.sse.iterator.AbstractSSEIterator;
import kd.ai.gai.core.sse.iterator.PromptIterator;
import kd.ai.gai.mservice.GaiPromptOpenAPIServiceImpl;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class Prompt extends AbstractSSEService {
    private static final Log logger = LogFactory.getLog(Prompt.class);

    @Override
    public void run(String requestJson, AbstractSSEIterator blockingIterator) {
        // Starts as an empty string rather than null, so the catch block has a session ID to
        // finish even when parsing or validation fails.
        String chatSessionID = "";
        APILLMData apillmData = new APILLMData();
        try {
            // verifyParams may fill in the session ID and the variable map on this object, so the
            // session ID is read only after validation.
            PromptParams promptParams = JSON.toJavaObject(JSON.parseObject(requestJson), PromptParams.class);
            verifyParams(promptParams);
            apillmData.setStream(promptParams.isStream());
            chatSessionID = promptParams.getSessionId();
            apillmData.setSessionId(chatSessionID);
            SSEIteratorCache.put(promptParams.getSessionId(), RequestContext.get().getTraceId(), blockingIterator);
            GaiPromptOpenAPIServiceImpl promptService = new GaiPromptOpenAPIServiceImpl();
            Map<String, Object> result = promptService.syncCallUseDynamicRepoTopK(chatSessionID, promptParams.isStream(), promptParams.getPromptNumber(), promptParams.getInput(), promptParams.getVarParams(), promptParams.getRepoIds(), promptParams.getUseKnowledgeTopK());
            // task_id is copied from the result's data map when present, so an error record still
            // carries it. A data value that is not a Map fails the cast and lands in the catch.
            if (result.containsKey("data") && ((Map)result.get("data")).containsKey("task_id")) {
                apillmData.setTaskId((String)((Map)result.get("data")).get("task_id"));
            }
            // Counts as failure only when errCode is non-null, non-empty and not "0". For example,
            // errCode "0" or an empty string is treated as success and nothing is written here.
            if (result.get("errCode") != null && StringUtils.isNotEmpty(result.get("errCode").toString()) && !result.get("errCode").toString().equals("0")) {
                apillmData.setEnd(true);
                apillmData.setErrCode(result.get("errCode").toString());
                apillmData.setErrMsg(result.get("errMsg").toString());
                blockingIterator.put(JSON.toJSONString(apillmData));
                SSEIteratorCache.finish(chatSessionID, RequestContext.get().getTraceId());
            }
        } catch (Exception ex) {
            logger.error("sse.chatservice.Prompt:", ex);
            ErrorCode errorCode;
            // Uses the same mapping as the chat service: a KDException keeps its code, and
            // anything else becomes the generic SSE error code with the message, or toString,
            // formatted in.
            if (ex instanceof KDException) {
                errorCode = ((KDException)ex).getErrorCode();
            } else {
                String sErrMessage = ex.getMessage();
                if (StringUtils.isEmpty(sErrMessage)) {
                    sErrMessage = ex.toString();
                }
                errorCode = new ErrorCode(GaiErrorCode.SSE_ERROR_UNKHNOW.getCode(), String.format(GaiErrorCode.SSE_ERROR_UNKHNOW.getMsg(), sErrMessage));
            }
            apillmData.setErrCode(errorCode.getCode());
            apillmData.setErrMsg(errorCode.getMessage());
            apillmData.setEnd(true);
            blockingIterator.put(JSON.toJSONString(apillmData));
            blockingIterator.finish();
            SSEIteratorCache.finish(chatSessionID, RequestContext.get().getTraceId());
        }
    }

    @Override
    protected AbstractSSEIterator newSSEIterator() {
        return new PromptIterator(300000);
    }

    /**
     * Requires a prompt number and then an input, throwing the missing-parameter error for the
     * first one absent. With no session ID, it creates an HTTP API context with an empty
     * assistant, caches it, and writes the generated ID back into the parameters for the later
     * steps.
     */
    private void verifyParams(PromptParams promptParams) {
        if (StringUtils.isEmpty(promptParams.getPromptNumber())) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_LESS);
        } else if (StringUtils.isEmpty(promptParams.getInput())) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_LESS);
        } else {
            if (StringUtils.isEmpty(promptParams.getSessionId())) {
                Context context = Context.create(SLIDEENV.HTTP_API, new Assistant(), "");
                FlowCacheData.putContext(context.getChatSessionId(), context);
                promptParams.setSessionId(context.getChatSessionId());
            }

            // A null variable map is replaced with an empty one, so the service call always
            // receives a map.
            if (promptParams.getVarParams() == null) {
                promptParams.setVarParams(new HashMap());
            }

        }
    }
}
