/*
 * Serves chat sessions to remote callers through JSON strings: it reads stored messages grouped by
 * session, stores and pushes an assistant or process message, and relays streamed model callbacks
 * to the client. pushCallbackMsg keeps per-session state in the app cache from EngineCache under
 * three keys built from the session id: a task id, a reply buffer and a thinking buffer. The
 * callbacks are meant to arrive in this order. A waiting action creates both buffers and a
 * disabled placeholder message. think_chat and chat chunks append to the buffers. streamDone saves
 * the full reply and clears the buffers, and waitingDone drops the task id. sendMsg and
 * pushCallbackMsg turn any exception into a failed BaseResult, while getMessageList lets
 * exceptions reach its caller.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.gai.core.domain.dto.agent.ChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.ChatSessionDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.EngineCache;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.ResultActionType;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.enuz.agent.GaiFormIdEnum;
import kd.ai.gai.core.service.PushMsgService;
import kd.ai.gai.core.service.agent.ChatService;
import kd.ai.gai.core.service.agent.MessageService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.IAppCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 会话管理
 */
public class GaiChatServiceImpl implements GaiChatService {

    private static final Log logger = LogFactory.getLog(GaiChatServiceImpl.class);

    @Override
    public String getMessageList(String requiredParams, String bizParams) {
        logger.info("getMessageList requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        JSONObject bizParamsJo = JSON.parseObject(bizParams);
        // chatSessionIdList is required: if the key is absent, getJSONArray yields null and this
        // line throws, and nothing in this method catches it.
        List<String> chatSessionIdList = bizParamsJo.getJSONArray("chatSessionIdList").toJavaList(String.class);
        // The map's keys are the numeric session ids that stored messages carry, and its values
        // are the caller's chat session ids, which are reported back in the result.
        Map<Long, String> idMap = ChatService.getSessionIdList(chatSessionIdList);
        // getLongValue gives 0 for a missing key, so zero or a negative value passes a null date
        // and applies no start-time filter. A positive value is read as epoch milliseconds.
        long startTime = bizParamsJo.getLongValue("startTime");
        JSONObject dataJo = new JSONObject();
        JSONArray listJa = new JSONArray();
        List<ChatMessageDTO> chatMessageDTOList = ChatService.getChatMessageList(idMap.keySet(), startTime > 0 ? new Date(startTime) : null);
        // When no messages match, the data object gets no list key at all, not an empty array.
        if (CollectionUtils.isNotEmpty(chatMessageDTOList)) {
            JSONObject listItemJo = null;
            // groupingBy keeps the retrieval order inside each session's list, but the order of
            // sessions in the output follows the map and is not defined.
            Map<String, List<ChatMessageDTO>> chatMessageDTOMap = chatMessageDTOList.stream().collect(Collectors.groupingBy(ChatMessageDTO::getSessionId));
            for (Map.Entry<String, List<ChatMessageDTO>> item : chatMessageDTOMap.entrySet()) {
                listItemJo = new JSONObject();
                // The group key is the message's session id string, parsed back to a long to find
                // the caller's id. A session missing from idMap is written with a null
                // chatSessionId.
                listItemJo.put("chatSessionId", idMap.get(Long.parseLong(item.getKey())));
                listItemJo.put("messageList", item.getValue());
                listJa.add(listItemJo);
            }
            dataJo.put("list", listJa);
        }
        String result = JSONObject.toJSONString(new BaseResult(dataJo));
        logger.info("getMessageList result:{}", result);
        return result;
    }

    @Override
    public String sendMsg(String requiredParams, String bizParams) {
        logger.info("sendMsg requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        BaseResult baseResult = new BaseResult(null);
        try {
            JSONObject bizParamsJo = JSON.parseObject(bizParams);
            String chatSessionId = bizParamsJo.getString("chatSessionId");
            // The context is read before the type is checked, so it is fetched even for requests
            // that are rejected.
            Context context = FlowCacheData.getContext(chatSessionId);
            String content = bizParamsJo.getString("content");
            // getLong returns a boxed value, and unboxing it throws when type is missing. The
            // catch below turns that into a failed result.
            long type = bizParamsJo.getLong("type");
            // User messages are refused with a failure result. A type that is not user, assistant
            // or process matches no branch and returns the initial empty result.
            if (type == ChatMessageTypeEnum.USER.getId()) {
                baseResult = BaseResult.fail("暂不支持发送用户消息");

            } else if (type == ChatMessageTypeEnum.ASSISTANT.getId() || type == ChatMessageTypeEnum.PROCESS.getId()) {
                ChatSessionDTO chatSessionDTO = ChatService.getChatSession(chatSessionId);
                // The latest user message supplies the run id and skill fields, so the new message
                // is filed under the same run as the question it answers.
                Message lastUserMessage = MessageService.getLastUserMessage(chatSessionId, null);
                Message message = new Message();
                message.setContentTag(content);
                message.setType(type);
                // The stored session id comes from the session DTO as a number, not from the
                // chatSessionId string the caller sent.
                message.setSessionId(Long.parseLong(chatSessionDTO.getSessionId()));
                message.setRunId(lastUserMessage.getRunId());
                message.setEnable(EnableEnum.YES.getKeyStr());
                message.setSkillId(lastUserMessage.getSkillId());
                message.setSkillType(lastUserMessage.getSkillType());
                message.setSkillSrc(lastUserMessage.getSkillSrc());
                // The message returned by saveMessage, not the one built above, is the one pushed
                // to the client.
                message = MessageService.saveMessage(chatSessionId, message);
                //推送消息
                ChatService.pushUserOrAssistantMessage(context, message);
            }
        } catch (Exception e) {
            logger.error(String.format("error : %s", e.getMessage()), e);
            baseResult = BaseResult.fail(e.getMessage());
        }
        String result = JSONObject.toJSONString(baseResult);
        logger.info("sendMsg result:{}", result);
        return result;
    }

    /**
     * 推送大模型调用返回的结果给客户端
     *
     * bizParams:
     * chatSessionId: 聊天会话ID
     * callbackInfo: 回调信息
     * resultVoMap: 包含 actionList，按第一个动作的 type 分别处理
     */
    @Override
    public String pushCallbackMsg(String requiredParams, String bizParams) {
        logger.info("pushMsg requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        BaseResult baseResult = new BaseResult(null);
        try {
            JSONObject bizParamsJo = JSON.parseObject(bizParams);
            String chatSessionId = bizParamsJo.getString("chatSessionId");
            JSONObject callbackInfo = bizParamsJo.getJSONObject("callbackInfo");
            JSONObject resultVoMapJo = bizParamsJo.getJSONObject("resultVoMap");
            Context context = FlowCacheData.getContext(chatSessionId);
            // The callback info is serialized onto the context and written back to the flow cache,
            // so later calls for this session read the updated context.
            if (callbackInfo != null) {
                context.setCallbackUrl(JSONArray.toJSONString(callbackInfo));
                FlowCacheData.putContext(chatSessionId, context);
            }
            JSONArray actionListJa = resultVoMapJo.getJSONArray("actionList");
            // Only the first action decides the branch and any further actions are ignored. An
            // empty or missing actionList throws here and ends up as a failed result.
            JSONObject actionJo = actionListJa.getJSONObject(0);
            String type = actionJo.getString("type");
            JSONObject dataJo = actionJo.getJSONObject("data");
            // 上下文
            IAppCache appCache = EngineCache.getAppCache(chatSessionId);
            // 任务key
            String taskCacheKey = "taskCacheId_" + chatSessionId;
            // One task id per session is generated on the first callback and reused by every later
            // callback until waitingDone removes it.
            String taskId = appCache.get(taskCacheKey, String.class);
            if (taskId == null || taskId.length() == 0) {
                taskId = String.valueOf(ID.genLongId());
                appCache.put(taskCacheKey, taskId);
            }

            // These keys use the raw session id as a suffix, so each session has its own reply
            // buffer, thinking buffer and final-reply slot in the same app cache.
            String msgCacheKey = "streamBuffer" + chatSessionId;
            String thinkMsgCacheKey = "streamThinkBuffer" + chatSessionId;
            String assistantMsgCacheKey = "lastRunId_" + chatSessionId;

            // waiting seeds both buffers with empty text and the same new message id, so the
            // streamed reply and its thinking end up on one message.
            if (StringUtils.equalsIgnoreCase(type, ResultActionType.waiting.name())) {
                long assistantMessageId = ID.genLongId();
                JSONObject msgCacheJo = new JSONObject();
                msgCacheJo.put("message", "");
                msgCacheJo.put("messageId", String.valueOf(assistantMessageId));
                appCache.put(msgCacheKey, msgCacheJo.toJSONString());

                JSONObject thinkCacheJO = new JSONObject();
                thinkCacheJO.put("thinkMsg", "");
                thinkCacheJO.put("messageId", String.valueOf(assistantMessageId));
                appCache.put(thinkMsgCacheKey, thinkCacheJO.toJSONString());

                logger.info("waiting.msgCacheStr:{}", msgCacheJo.toJSONString());

                //写一个消息
                ChatSessionDTO chatSessionDTO = ChatService.getChatSession(chatSessionId);
                // A placeholder assistant row is saved disabled under that id. streamDone later
                // saves a message with the same id and enable set to YES.
                DynamicObject assistantMessageDo = BusinessDataServiceHelper.newDynamicObject(GaiFormIdEnum.GAI_CHAT_MESSAGE.getId());
                assistantMessageDo.set("id", assistantMessageId);
                assistantMessageDo.set("sessionId", chatSessionDTO.getSessionId());
                assistantMessageDo.set("type", ChatMessageTypeEnum.ASSISTANT.getId());
                assistantMessageDo.set("enable", EnableEnum.NO.getKey());
                SaveServiceHelper.save(new DynamicObject[]{assistantMessageDo});

                // dataJo is the object held inside resultVoMapJo, so the task id added here is
                // part of the payload pushed on the next line.
                dataJo.put("taskId", taskId);

                PushMsgService.doPush(context, resultVoMapJo);

            } else if (StringUtils.equalsIgnoreCase(type, ResultActionType.think_chat.name())) {
                // think_chat needs the buffer created by waiting: without it the parsed object is
                // null, the next lines throw, and the call returns a failure.
                String thinkMsgCacheStr = appCache.get(thinkMsgCacheKey, String.class);
                String streamThinkMsg = dataJo.getString("message");
                int seqNo = dataJo.getIntValue("seqNo");
                JSONObject thinkCacheJO = JSON.parseObject(thinkMsgCacheStr);
                String messageId = thinkCacheJO.getString("messageId");
                logger.info("thinkMsgCacheJo:{}", thinkCacheJO.toJSONString());
                String cacheMessage = thinkCacheJO.getString("thinkMsg");
                cacheMessage = cacheMessage == null ? "" : cacheMessage;
                // Chunks are appended in arrival order. For example, a buffer holding "Let me"
                // plus a chunk " check" becomes "Let me check", and a null chunk adds nothing.
                cacheMessage = cacheMessage + (streamThinkMsg == null ? "" : streamThinkMsg);

                thinkCacheJO.put("thinkMsg", cacheMessage);
                appCache.put(thinkMsgCacheKey, thinkCacheJO.toJSONString());

                // The last user message is reused as a carrier: its id, type and content are
                // overwritten so the client gets the accumulated thinking as an assistant message,
                // together with the new chunk and its seqNo.
                Message message = MessageService.getLastUserMessage(chatSessionId, null);
                message.setMessageId(Long.parseLong(messageId));
                message.setType(ChatMessageTypeEnum.ASSISTANT.getId());
                message.setContentTag(cacheMessage);
                ChatService.pushAssistantStreamThinkMessage(context, message, streamThinkMsg, seqNo);

            } else if (StringUtils.equalsIgnoreCase(type, ResultActionType.chat.name())) {


                // The chat branch mirrors think_chat but uses the reply buffer and
                // pushStreamMessage, which receives the user message's config tag and a false
                // flag.
                String msgCacheStr = appCache.get(msgCacheKey, String.class);
                logger.info("chat.msgCacheStr:{}", msgCacheStr);
                String streamMessage = dataJo.getString("message");
                int seqNo = dataJo.getIntValue("seqNo");
                // If waiting has not run for this session, msgCacheStr is null, parsing gives null
                // and the following getString throws.
                JSONObject msgCacheJo = JSONObject.parseObject(msgCacheStr);
                String messageId = msgCacheJo.getString("messageId");
                logger.info("msgCacheJo:{}", msgCacheJo.toJSONString());
                String cacheMessage = msgCacheJo.getString("message");
                cacheMessage = cacheMessage == null ? "" : cacheMessage;
                cacheMessage = cacheMessage + (streamMessage == null ? "" : streamMessage);

                msgCacheJo.put("message", cacheMessage);
                appCache.put(msgCacheKey, msgCacheJo.toJSONString());

                Message message = MessageService.getLastUserMessage(chatSessionId, null);
                logger.info("messageaaa:{}", JSONObject.toJSONString(message));
                // The buffer's message id replaces the user message's own id, so every chunk is
                // pushed against the placeholder created by waiting.
                message.setMessageId(Long.parseLong(messageId));
                message.setType(ChatMessageTypeEnum.ASSISTANT.getId());
                message.setContentTag(cacheMessage);
                ChatService.pushAssistantStreamMessage(context, message, streamMessage, false, message.getConfigTag(), seqNo);

            } else if (StringUtils.equalsIgnoreCase(type, ResultActionType.streamDone.name())) {
                // 获取上下文的消息
                JSONObject msgCacheJo = JSONObject.parseObject(appCache.get(msgCacheKey, String.class));
                // streamDone reads both finished buffers. Both must still exist, or the method
                // fails before anything is saved.
                String messageStr = msgCacheJo.getString("message");
                String messageId = msgCacheJo.getString("messageId");

                JSONObject thinkMsgCacheJO = JSON.parseObject(appCache.get(thinkMsgCacheKey, String.class));
                String thinkMsg = thinkMsgCacheJO.getString("thinkMsg");


                ChatSessionDTO chatSessionDTO = ChatService.getChatSession(chatSessionId);

                Message lastUserMessage = MessageService.getLastUserMessage(chatSessionId, null);
                // The run id is kept as a local because it is also sent, as text, in the
                // stream-done push below.
                long runId = lastUserMessage.getRunId();
                Message message = new Message();
                message.setMessageId(Long.parseLong(messageId));
                message.setContentTag(messageStr);
                message.setThought(thinkMsg);
                message.setType(ChatMessageTypeEnum.ASSISTANT.getId());
                message.setSessionId(Long.parseLong(chatSessionDTO.getSessionId()));
                message.setRunId(lastUserMessage.getRunId());
                message.setEnable(EnableEnum.YES.getKeyStr());
                message.setSkillId(lastUserMessage.getSkillId());
                message.setSkillType(lastUserMessage.getSkillType());
                message.setSkillSrc(lastUserMessage.getSkillSrc());
                // The final message carries both the full reply and the thinking text under the
                // placeholder's id, with the run and skill fields copied from the last user
                // message as sendMsg does.
                MessageService.saveJavaMessage(chatSessionId, message);

                // The full reply is kept under the lastRunId_ key after the buffers are removed.
                // Any later chunk then needs a new waiting action to recreate the buffers.
                appCache.put(assistantMsgCacheKey, messageStr);
                appCache.remove(msgCacheKey);
                appCache.remove(thinkMsgCacheKey);


                // 推送流式完成
                PushMsgService.pushStreamDown(context, taskId, "0", "", messageId, runId + "");
            } else if (StringUtils.equalsIgnoreCase(type, ResultActionType.waitingDone.name())) {
                //推送waitDone
                // 推送任务完成
                PushMsgService.pushWaitingDone(context, 0L, taskId);
                // 清除任务
                appCache.remove(taskCacheKey);

            } else {
                // 直接推送
                PushMsgService.doPush(context, resultVoMapJo);
            }
        } catch (Exception e) {
            // Any failure, including missing cache entries or a bad id string, is logged with its
            // stack trace and returned as a failure carrying the exception message.
            logger.error(String.format("error : %s", e.getMessage()), e);
            baseResult = BaseResult.fail(e.getMessage());
        }
        String result = JSONObject.toJSONString(baseResult);
        logger.info("pushMsg result:{}", result);
        return result;
    }


}
