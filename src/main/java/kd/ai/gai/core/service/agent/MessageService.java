/*
 * Stores and reads chat messages in the chat message entity and links them to runs kept by
 * RunService. insertMessage builds a Message from its parts, opens a new run for user messages and
 * passes the message to saveMessage. saveMessage resolves the numeric session key from the chat
 * session id when needed, writes one row and copies the generated key back. saveJavaMessage saves
 * a message and then ends its run as completed. The read side finds a session's newest user
 * message, or a run's assistant reply together with the run's status and error.
 */
package kd.ai.gai.core.service.agent;

import java.util.Date;
import java.util.Objects;

import kd.ai.gai.core.domain.dto.agent.ApiChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.enuz.agent.GaiFormIdEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MessageService {
    static final String MSG = GaiFormIdEnum.GAI_CHAT_MESSAGE.getId();

    /**
     * Skill fields stay unset when no skill is given; the skill's type and source are stored as
     * strings, and a null stays null rather than becoming the text "null".
     */
    public static Message insertMessage(String chatSessionId, String input, String thought, String configJson, Skill skill, ChatMessageTypeEnum type, EnableEnum enable) {
        Message message = new Message();
        message.setContentTag(input);
        message.setThought(thought);
        message.setConfigTag(configJson);
        message.setType(type.getId());
        message.setEnable(enable.getKeyStr());
        if (skill != null) {
            message.setSkillId(skill.getId());
            message.setSkillType(Objects.toString(skill.getType(), null));
            message.setSkillSrc(Objects.toString(skill.getSkillSrc(), null));
        }
        // Only user messages start a run; the new run id is set before saving so the stored row
        // points to it. Other types save with whatever run id the Message already holds.
        if (type == ChatMessageTypeEnum.USER) {
            message.setRunId(RunService.insertRun(chatSessionId));
        }
        return saveMessage(chatSessionId, message);
    }

    public static Message saveMessage(String chatSessionId, Message message) {
        // A session key of 0 counts as unset and is replaced by the row key that ChatService finds
        // for the chat session id; a message that already carries a key skips that lookup.
        if (message.getSessionId() == 0L) {
            message.setSessionId(ChatService.sessionRowId(chatSessionId));
        }
        DynamicObject msgDo = BusinessDataServiceHelper.newDynamicObject(MSG);
        msgDo.set("id", message.getMessageId());
        msgDo.set("sessionId", message.getSessionId());
        msgDo.set("runId", message.getRunId());
        msgDo.set("type", message.getType());
        msgDo.set("content", message.getContentTag());
        msgDo.set("thought", message.getThought());
        msgDo.set("config", message.getConfigTag());
        msgDo.set("skillId", message.getSkillId());
        msgDo.set("skillType", message.getSkillType());
        msgDo.set("skillSrc", message.getSkillSrc());
        msgDo.set("enable", message.getEnable());
        // A missing creation time is filled with the current time at save.
        msgDo.set("createtime", message.getCreateTime() == null ? new Date() : message.getCreateTime());
        SaveServiceHelper.save(new DynamicObject[]{msgDo});
        // The saved row's primary key is copied back, so the caller's Message, which is also the
        // return value, carries the stored id.
        message.setMessageId((Long) msgDo.getPkValue());
        return message;
    }

    /**
     * The run that gets ended is the one recorded on the message, so the message must already
     * carry its run id. endRun leaves a run that already has an end status unchanged.
     */
    public static void saveJavaMessage(String chatSessionId, Message message) {
        saveMessage(chatSessionId, message);
        RunService.endRun(message.getRunId(), RunStepStatusEnum.COMPLETED, null);
    }

    /**
     * Returns null when the chat session is not found or has no user message.
     */
    public static Message getLastUserMessage(String chatSessionId, String ignored) {
        DynamicObject sessionDo = ChatService.querySession(chatSessionId);
        if (sessionDo == null) {
            return null;
        }
        QFilter[] filters = {new QFilter("sessionId", "=", sessionDo.getPkValue()), new QFilter("type", "=", ChatMessageTypeEnum.USER.getId())};
        // Sorting by id in descending order and taking the first row picks the user message with
        // the highest id, e.g. ids 12, 15 and 9 give 15.
        return QueryServiceHelper.query(MSG, "*", filters, "id desc").stream().findFirst().map(MessageService::toMessage).orElse(null);
    }

    /**
     * Returns null only when the run does not exist. A run without an assistant reply still gives
     * a DTO whose message id and content are null, next to the run's status and error.
     */
    public static ApiChatMessageDTO getAssistantMessage(long runId) {
        DynamicObject runDo = BusinessDataServiceHelper.loadSingle(runId, RunService.RUN);
        if (runDo == null) {
            return null;
        }
        QFilter[] filters = {new QFilter("runId", "=", runId), new QFilter("type", "=", ChatMessageTypeEnum.ASSISTANT.getId())};
        DynamicObject msgDo = QueryServiceHelper.queryOne(MSG, "*", filters);
        return new ApiChatMessageDTO(String.valueOf(runId), msgDo == null ? null : String.valueOf(msgDo.getLong("id")),
                msgDo == null ? null : msgDo.getString("content"), runDo.getString("status"), runDo.getString("error"));
    }

    /**
     * Reverses saveMessage's field mapping by reading each stored column back into a Message;
     * getLastUserMessage uses it for the row it finds.
     */
    private static Message toMessage(DynamicObject msgDo) {
        Message message = new Message();
        message.setMessageId(msgDo.getLong("id"));
        message.setSessionId(msgDo.getLong("sessionId"));
        message.setRunId(msgDo.getLong("runId"));
        message.setType(msgDo.getLong("type"));
        message.setContentTag(msgDo.getString("content"));
        message.setThought(msgDo.getString("thought"));
        message.setConfigTag(msgDo.getString("config"));
        message.setSkillId(msgDo.getString("skillId"));
        message.setSkillType(msgDo.getString("skillType"));
        message.setSkillSrc(msgDo.getString("skillSrc"));
        message.setEnable(msgDo.getString("enable"));
        message.setCreateTime(msgDo.getDate("createtime"));
        return message;
    }
}
