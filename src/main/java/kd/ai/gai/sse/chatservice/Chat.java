/*
 * Serves a streaming chat request. run parses the JSON into chat parameters and checks them
 * against the cached session context. It then registers the iterator under the session and trace
 * ID and passes the parameters to the chat service. Any failure, including a failed check, is
 * logged and turned into a single error message written to the iterator. After that, both the
 * iterator and its cache entry are finished.
 */
package kd.ai.gai.sse.chatservice;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.dto.ChatParams;
import kd.ai.gai.core.domain.vo.ResultVoHelper;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.service.GaiCosmicAppService;
import kd.ai.gai.core.sse.cache.SSEIteratorCache;
import kd.ai.gai.core.sse.iterator.AbstractSSEIterator;
import kd.ai.gai.core.sse.iterator.ChatIterator;
import kd.ai.gai.core.util.StrUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class Chat extends AbstractSSEService {

    private static final Log logger = LogFactory.getLog(Chat.class);

    /**
     * Throws at the first failed check, in this order: missing session ID, unknown or expired
     * session, a current user who differs from the session's user, missing message, a skill the
     * session does not offer, and missing query.
     */
    private void verifyParams(ChatParams chatParams) {
        if (StringUtils.isEmpty(chatParams.getSessionId())) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_LESS);
            return;
        }
        Context context = FlowCacheData.getContext(chatParams.getSessionId());
        if (context == null || StringUtils.isBlank(context.getChatSessionId())) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_SESSIONID_EXPIRE);
            return;
        }

        if (context.getUserId() != RequestContext.get().getCurrUserId()) {
            throw new KDBizException(Errors.ASSISTANT_USER_ERROR);
        }

        ChatParams.Message message = chatParams.getMessage();
        if (message == null) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_LESS);
            return;
        }
        String skillId = message.getSkillId();
        // A skill is checked only when one is given and the session has a non-empty skill list.
        // With a null or empty list, any skill ID is accepted.
        if (!StringUtils.isEmpty(skillId)) {
            List<Skill> skillList = context.getSkillList();
            if (skillList != null && !skillList.isEmpty()) {
                List<Skill> collect = skillList.stream().filter(v -> skillId.equals(v.getId())).collect(Collectors.toList());
                if (collect.isEmpty()) {
                    GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_PERMISSION);
                    return;
                }
            }
        }
        if (StringUtils.isEmpty(message.getQuery())) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_LESS);
        }
    }


    @Override
    public void run(String requestJson, AbstractSSEIterator blockingIterator) {
        // Declared outside the try so the catch block can look up the context and finish the cache
        // entry. It stays null when the JSON is invalid or cannot be parsed.
        String chatSessionID = null;
        try {
            if (!StrUtils.isValidJSONObject(requestJson)) {
                GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_INVALID);
                return;
            }
            ChatParams chatParams = JSON.parseObject(requestJson, ChatParams.class);
            chatSessionID = chatParams.getSessionId();
            verifyParams(chatParams);
            // Registered only after validation passes, so a rejected request is never put in the
            // cache.
            SSEIteratorCache.put(chatParams.getSessionId(), RequestContext.get().getTraceId(), blockingIterator);
            GaiCosmicAppService.chat(chatParams);
        } catch (Exception ex) {
            logger.error("sse.chatservice.chat:", ex);
            // When no context is found for the session ID, an empty Context is used so the error
            // message can still be built.
            Context context = FlowCacheData.getContext(chatSessionID);
            if (context == null) {
                context = new Context();
            }
            Map<String, Object> errResult;
            // A KDException keeps its own error code. Any other exception is wrapped in the
            // generic SSE error code, with its message formatted into that code's text, or its
            // toString when the message is empty.
            if (ex instanceof KDException) {
                errResult = ResultVoHelper.buildErrMsg(((KDException) ex).getErrorCode(), chatSessionID, context);
            } else {
                String sErrMessage = ex.getMessage();
                if (StringUtils.isEmpty(sErrMessage)) {
                    sErrMessage = ex.toString();
                }
                ErrorCode errorCode = new ErrorCode(GaiErrorCode.SSE_ERROR_UNKHNOW.getCode(), String.format(GaiErrorCode.SSE_ERROR_UNKHNOW.getMsg(), sErrMessage));
                errResult = ResultVoHelper.buildErrMsg(errorCode, chatSessionID, context);
            }
            // The error is put before finish so the stream carries it before it ends.
            blockingIterator.put(JSON.toJSONString(errResult));
            blockingIterator.finish();
            SSEIteratorCache.finish(chatSessionID, RequestContext.get().getTraceId());
        }
    }

    @Override
    protected AbstractSSEIterator newSSEIterator() {
        return new ChatIterator(300000);
    }
}
