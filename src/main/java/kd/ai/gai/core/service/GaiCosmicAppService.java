/*
 * Serves the assistant chat app: it lists assistants from gai_assistant, opens sessions, answers
 * questions, takes feedback and stops answers. newSession builds a Context holding the assistant
 * and the user's skills, caches it under the chat session id and records the session row. chat
 * needs that cached context. It stores the user message, runs either the chosen skill's process or
 * the assistant's own model while pushing chunks, and stores the answer as an assistant message.
 * Once the cached context is gone, chat rejects the session id.
 */
package kd.ai.gai.core.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.dto.Assistant;
import kd.ai.gai.core.domain.dto.ChatParams;
import kd.ai.gai.core.domain.dto.FeedParams;
import kd.ai.gai.core.domain.dto.NewSessionParams;
import kd.ai.gai.core.domain.dto.StopParams;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.helper.ProcessHelper;
import kd.ai.gai.core.service.agent.MessageService;
import kd.ai.gai.core.util.GaiLicenseUtils;
import kd.ai.gai.core.util.GaiUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class GaiCosmicAppService {
    private static final String ASSISTANT = "gai_assistant";

    public static List<Assistant> getAssistants() {
        // Reads every assistant row, with no filter.
        return QueryServiceHelper.query(ASSISTANT, "*", null).stream().map(GaiCosmicAppService::toAssistant).toList();
    }

    private static Assistant toAssistant(DynamicObject row) {
        Assistant assistant = new Assistant();
        assistant.setId(row.getLong("id"));
        assistant.setNumber(row.getString("number"));
        assistant.setName(row.getString("name"));
        assistant.setPicture(row.getString("picture"));
        assistant.setIntroduce(row.getString("introduce"));
        assistant.setOpeningSpeech(row.getString("openingspeech"));
        assistant.setPersona(row.getString("persona"));
        assistant.setAllStaff(row.getBoolean("allstaff"));
        assistant.setLlm(row.getString("llm"));
        return assistant;
    }

    /** 有 rootPageId 时为侧边栏会话, 可按页面找到 */
    public static Map<String, Object> newSession(NewSessionParams params) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(params.getAssistantId(), ASSISTANT);
        if (row == null) {
            throw new KDBizException(Errors.ASSISTANT_NOT_EXIST);
        }
        Assistant assistant = toAssistant(row);
        long userId = RequestContext.get().getCurrUserId();
        // Skills are limited to this assistant and to the user's blg values; chat later accepts
        // only a skill from this list.
        List<Skill> skills = SkillService.getList(assistant.getId(), null, GaiLicenseUtils.getUserBLG(userId));
        // An empty rootPageId gives COSMIC_PC, otherwise SIDEBAR.
        SLIDEENV env = StringUtils.isEmpty(params.getRootPageId()) ? SLIDEENV.COSMIC_PC : SLIDEENV.SIDEBAR;
        Context context = Context.create(env, assistant.getId(), assistant, params.getRootPageId(), params.getClientType(), skills);
        // chat looks the context up in this cache, not in the session table.
        FlowCacheData.putContext(context.getChatSessionId(), context);

        DynamicObject session = BusinessDataServiceHelper.newDynamicObject("gai_chat_session");
        session.set("chatsessionid", context.getChatSessionId());
        session.set("userid", userId);
        session.set("assistantid", assistant.getId());
        session.set("clienttype", params.getClientType());
        session.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{session});

        Map<String, Object> rs = new HashMap<>();
        rs.put("sessionId", context.getChatSessionId());
        rs.put("clientType", params.getClientType());
        rs.put("name", assistant.getName());
        rs.put("picture", assistant.getPicture());
        rs.put("openingSpeech", assistant.getOpeningSpeech());
        return rs;
    }

    /** 助手模型(连同人设与前几轮)或所选流程作答, 边答边推送 */
    public static Map<String, Object> chat(ChatParams params) {
        Context context = FlowCacheData.getContext(params.getSessionId());
        // A missing context means the session expired or was never opened.
        if (context == null) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_SESSIONID_EXPIRE);
        }
        // Only the user who opened the session may chat in it.
        if (context.getUserId() != RequestContext.get().getCurrUserId()) {
            throw new KDBizException(Errors.ASSISTANT_USER_ERROR);
        }
        ChatParams.Message input = params.getMessage();
        if (input == null || StringUtils.isEmpty(input.getQuery())) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_LESS);
        }
        String query = input.getQuery();
        Skill skill = null;
        if (StringUtils.isNotEmpty(input.getSkillId())) {
            // A skill id must match one of the session's skills. A null list counts as empty, in
            // which case any skill id is rejected.
            List<Skill> skills = Objects.requireNonNullElse(context.getSkillList(), List.of());
            skill = skills.stream().filter(s -> input.getSkillId().equals(s.getId())).findFirst().orElse(null);
            if (skill == null) {
                GaiExceptionUtil.throwGaiException(GaiErrorCode.COSMIC_APP_PARAMS_PERMISSION);
            }
        }
        // Set even when null, so a skill from an earlier turn does not carry over.
        context.setCurrentSkill(skill);
        String sessionId = context.getChatSessionId();
        Message message = MessageService.insertMessage(sessionId, query, "", null, skill, ChatMessageTypeEnum.USER, EnableEnum.YES);

        // Task and message ids are made up front, so pushed chunks and the saved answer share
        // them.
        String taskId = String.valueOf(ID.genLongId());
        long messageId = ID.genLongId();
        // Skill ids are numeric process ids. Without a skill, processId is 0 and the assistant's
        // own model answers with its persona as system content.
        long processId = skill == null ? 0L : Long.parseLong(skill.getId());
        // The callback receives the chunk sink and runs either the process or the model handler
        // with it.
        Result result = GaiUtils.runAndPush(context, taskId, String.valueOf(messageId), String.valueOf(message.getRunId()),
                onChunk -> processId != 0L ? ProcessHelper.runProcess(context, processId, null, query, onChunk)
                        : HandlerFactory.runHandler(context, assistantMessage(context.getAssistant(), query), onChunk));
        if (!result.isSuccess()) {
            throw new KDBizException(result.getErrorCode());
        }
        // The answer is read from the result's data map. A missing answer key gives the string
        // "null".
        String answer = String.valueOf(((Map<?, ?>) result.getData()).get("answer"));

        // 回答沿用用户消息的会话, run 与技能
        message.setMessageId(messageId);
        message.setType(ChatMessageTypeEnum.ASSISTANT.getId());
        message.setContentTag(answer);
        // Saved under the pre-made message id that the pushed chunks already carried.
        MessageService.saveJavaMessage(sessionId, message);

        return Map.of("sessionId", sessionId, "taskId", taskId, "messageId", String.valueOf(messageId), "answer", answer);
    }

    private static APILLMMessage assistantMessage(Assistant assistant, String query) {
        APILLMMessage message = new APILLMMessage();
        message.setLlm(assistant.getLlm());
        message.setSystemContent(assistant.getPersona());
        message.setUserInput(query);
        // Streaming, so chunks reach the client as they are produced.
        message.setStream(true);
        return message;
    }

    public static String feedBack(FeedParams params) {
        // An unknown id throws MESSAGE_NOT_EXIST. The new feedback value overwrites any earlier
        // one.
        DynamicObject message = BusinessDataServiceHelper.loadSingle(params.getMessageId(), "gai_chat_message");
        if (message == null) {
            throw new KDBizException(Errors.MESSAGE_NOT_EXIST);
        }
        message.set("feedback", params.getFeedback());
        SaveServiceHelper.save(new DynamicObject[]{message});
        return "反馈成功";
    }

    /** 对话随即推送 streamDone 和 waitingDone */
    public static String stopChat(StopParams params) {
        // The returned text says whether a running answer was stopped.
        return HandlerFactory.stop(params.getSessionId()) ? "已停止" : "没有正在进行的回答";
    }
}
