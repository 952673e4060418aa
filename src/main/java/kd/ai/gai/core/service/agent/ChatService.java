/*
 * Handles agent chat sessions and messages. It looks up session rows in the gai_chat_session form,
 * reads enabled messages, runs a Java agent turn and pushes messages to the client.
 * startJavaAgentChat loads the agent named by the user message's skill id and asks its model, with
 * the agent instruction as system content. It then saves the answer under the user's run and ends
 * the run. What RunService.endRun returns decides whether the answer is pushed and whether a
 * cancel stops the handler. All pushes go through one private helper that builds the chat payload
 * for PushMsgService.
 */
package kd.ai.gai.core.service.agent;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.ChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.ChatSessionDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.ResultActionType;
import kd.ai.gai.core.enuz.agent.GaiFormIdEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.ai.gai.core.service.PushMsgService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ChatService {
    private static final Log logger = LogFactory.getLog(ChatService.class);
    private static final String SESSION = GaiFormIdEnum.GAI_CHAT_SESSION.getId();

    public static Map<Long, String> getSessionIdList(List<String> chatSessionIds) {
        // Keys are the session row ids, which messages store in sessionId; values are the chat
        // session ids.
        return QueryServiceHelper.query(SESSION, "id,chatsessionid", new QFilter[]{new QFilter("chatsessionid", "in", chatSessionIds)})
                .stream().collect(Collectors.toMap(s -> s.getLong("id"), s -> s.getString("chatsessionid")));
    }

    public static List<ChatMessageDTO> getChatMessageList(Collection<Long> sessionIds, Date startTime) {
        // Only enabled messages, flagged "1", are read, ordered by id ascending.
        QFilter[] filters = {new QFilter("sessionId", "in", sessionIds), new QFilter("enable", "=", "1")};
        return QueryServiceHelper.query(MessageService.MSG, "*", filters, "id asc").stream()
                .filter(m -> startTime == null || !m.getDate("createtime").before(startTime))
                .map(m -> new ChatMessageDTO(String.valueOf(m.getLong("id")), String.valueOf(m.getLong("sessionId")), m.getLong("type"),
                        m.getString("content"), m.getDate("createtime"))).collect(Collectors.toList());
    }

    public static ChatSessionDTO getChatSession(String chatSessionId) {
        DynamicObject sessionDo = querySession(chatSessionId);
        // The DTO pairs the chat session id with the row's primary key as text.
        return sessionDo == null ? null : new ChatSessionDTO(chatSessionId, String.valueOf(sessionDo.getPkValue()));
    }

    static DynamicObject querySession(String chatSessionId) {
        return QueryServiceHelper.queryOne(SESSION, "id", new QFilter[]{new QFilter("chatsessionid", "=", chatSessionId)});
    }

    /**
     * Synchronized so two callers with the same new chat session id cannot both create a row.
     * Returns the id of the existing or newly saved row.
     */
    static synchronized long sessionRowId(String chatSessionId) {
        DynamicObject sessionDo = querySession(chatSessionId);
        if (sessionDo == null) {
            sessionDo = BusinessDataServiceHelper.newDynamicObject(SESSION);
            sessionDo.set("chatsessionid", chatSessionId);
            sessionDo.set("userid", RequestContext.get().getCurrUserId());
            sessionDo.set("createtime", new Date());
            SaveServiceHelper.save(new DynamicObject[]{sessionDo});
        }
        return (Long) sessionDo.getPkValue();
    }

    public static void startJavaAgentChat(Context context, Message userMessage, Map<String, String> inParaMap) {
        long runId = userMessage.getRunId();
        try {
            // The user message's skill id is the agent's primary key. A non-numeric id throws, is
            // caught below and fails the run.
            DynamicObject agentDo = BusinessDataServiceHelper.loadSingle(Long.parseLong(userMessage.getSkillId()), GaiFormIdEnum.GAI_AGENT.getId());
            if (agentDo == null) {
                throw new KDBizException("智能体不存在:" + userMessage.getSkillId());
            }
            APILLMMessage llmMessage = new APILLMMessage();
            llmMessage.setLlm(agentDo.getString("llm"));
            llmMessage.setSystemContent(agentDo.getString("instruction"));
            llmMessage.setUserInput(userMessage.getContentTag());
            Result result = HandlerFactory.runHandler(context, llmMessage);
            if (!result.isSuccess()) {
                // A failed result becomes an exception so the run is ended as FAILED below.
                throw new KDBizException(result.getErrorCode().getMessage());
            }
            Message answer = new Message();
            answer.setSessionId(userMessage.getSessionId());
            answer.setRunId(runId);
            answer.setType(ChatMessageTypeEnum.ASSISTANT.getId());
            // The answer takes the user message's session, run, enable flag and skill, so it
            // belongs to the same turn.
            answer.setContentTag((String) ((Map<?, ?>) result.getData()).get("answer"));
            answer.setEnable(userMessage.getEnable());
            answer.setSkillId(userMessage.getSkillId());
            answer.setSkillType(userMessage.getSkillType());
            answer.setSkillSrc(userMessage.getSkillSrc());
            MessageService.saveMessage(context.getChatSessionId(), answer);
            // The answer is saved either way. It is pushed only when endRun returns true and
            // inParaMap's asTool is not "true".
            if (RunService.endRun(runId, RunStepStatusEnum.COMPLETED, null) && !"true".equals(inParaMap.get("asTool"))) {
                pushUserOrAssistantMessage(context, answer);
            }
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            RunService.endRun(runId, RunStepStatusEnum.FAILED, e.getMessage());
        }
    }

    public static void agentCancel(String chatSessionId, long runId) {
        // The handler is stopped only when endRun returns true for the cancellation.
        if (RunService.endRun(runId, RunStepStatusEnum.CANCELLED, null)) {
            HandlerFactory.stop(chatSessionId);
        }
    }

    public static void pushUserOrAssistantMessage(Context context, Message message) {
        // A whole-message push: full content, seqNo 0 and done true.
        push(context, ResultActionType.chat, message, message.getContentTag(), 0, null, true);
    }

    public static void pushAssistantStreamThinkMessage(Context context, Message message, String chunk, int seqNo) {
        // Thinking chunks always go out with done false.
        push(context, ResultActionType.think_chat, message, chunk, seqNo, null, false);
    }

    public static void pushAssistantStreamMessage(Context context, Message message, String chunk, boolean done, String config, int seqNo) {
        push(context, ResultActionType.chat, message, chunk, seqNo, config, done);
    }

    /**
     * Ids are sent as strings; config may be null.
     */
    private static void push(Context context, ResultActionType type, Message message, String text, int seqNo, String config, boolean done) {
        PushMsgService.push(context, type, new JSONObject()
                .fluentPut("messageId", String.valueOf(message.getMessageId()))
                .fluentPut("runId", String.valueOf(message.getRunId())).fluentPut("type", message.getType())
                .fluentPut("message", text).fluentPut("seqNo", seqNo).fluentPut("config", config)
                .fluentPut("done", done));
    }
}
