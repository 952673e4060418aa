/*
 * Implements the GAI microservice entry points for the sidebar and for chat. Sidebar calls take a
 * root page id, look up the RootPageIdContext cached in FlowCacheData, and resolve the chat
 * session's Context from it. They then either push a config change to the page through
 * PushMsgService or hand a process start to ThreadUtils. Chat calls (new session, chat, feedback,
 * stop) parse a JSON string into a DTO and pass it to GaiCosmicAppService, and the three calls
 * that return a string wrap the result with GaiMServiceUtils. The assistant listing builds one map
 * per assistant, adding its first skill's description and suggested questions.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import kd.ai.gai.core.domain.dto.Assistant;
import kd.ai.gai.core.domain.dto.ChatParams;
import kd.ai.gai.core.domain.dto.FeedParams;
import kd.ai.gai.core.domain.dto.GaiInitConfig;
import kd.ai.gai.core.domain.dto.NewSessionParams;
import kd.ai.gai.core.domain.dto.StopParams;
import kd.ai.gai.core.domain.vo.Attachment;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.domain.vo.SuggestedAskData;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.RootPageIdContext;
import kd.ai.gai.core.helper.GptPrivacyHelper;
import kd.ai.gai.core.service.GaiCosmicAppService;
import kd.ai.gai.core.service.ProcessService;
import kd.ai.gai.core.service.PushMsgService;
import kd.ai.gai.core.service.SkillService;
import kd.ai.gai.core.service.agent.FileService;
import kd.ai.gai.core.trace.util.ThreadUtils;
import kd.ai.gai.core.util.GaiLicenseUtils;
import kd.ai.gai.core.util.GaiUtils;
import kd.ai.gai.util.GaiMServiceUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiServiceImpl implements GaiService {

    private static final Log logger = LogFactory.getLog(GaiServiceImpl.class);
    /**
     * SecureRandom shared by all calls; in this class it is only used to make the task id attached
     * to a pushed assistant message.
     */
    private static final Random random = new SecureRandom();

    /**
     * 同步流程下拉列表选择流程
     *
     * @param processId  流程id
     * @param rootPageId 生态页面
     */
    @Override
    public void selectProcessInSideBar(long processId, String rootPageId, String assistant) {
        logger.info("Gai微服务调用 selectProcessInSideBar : processId: {},rootPageId: {},assistant: {}", processId, rootPageId, assistant);
        // Both checks run before any lookup. An empty root page id and a page with no cached
        // session raise different error codes, so callers can tell a missing parameter from a page
        // that has no session.
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());

        // A non-empty assistant value is pushed to the chat before the config change below, under
        // a fresh task id that is a random long in decimal and may be negative; an empty value
        // skips this push.
        if (StringUtils.isNotEmpty(assistant)) {
            String taskId = random.nextLong() + "";
            PushMsgService.pushChat(context, taskId, assistant, null);
        }

        // The config marks processId as selected, sets switchSide to true, and carries the
        // privacy-agreement flag that GptPrivacyHelper reports for the session's user.
        GaiInitConfig gaiInitConfig = new GaiInitConfig();
        gaiInitConfig.setSelectedProcessId(processId + "");
        gaiInitConfig.setSwitchSide(true);
        gaiInitConfig.setUserAgree(GptPrivacyHelper.isUserAgree(context.getUserId()));
        logger.info("user {} GAIAGTREE:{}", context.getUserId(), GptPrivacyHelper.isUserAgree(context.getUserId()));
        PushMsgService.pushChangeConfig(context, gaiInitConfig);

    }

    /**
     * 同步流程执行流程
     *
     * @param processId  流程id
     * @param rootPageId 生态页面
     */
    @Override
    public void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap) {
        logger.info("Gai微服务调用 startProcessInSideBar : processId: {},rootPageId: {}", processId, rootPageId);
        // Delegates with null user input; the overload below passes the caller's input through.
        startProcess(processId, rootPageId, paramMap, null);
    }

    @Override
    public void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap, String userInput) {
        logger.info("Gai微服务调用 startProcessInSideBar : processId: {},rootPageId: {}", processId, rootPageId);
        startProcess(processId, rootPageId, paramMap, userInput);
    }

    /**
     * 侧边栏初始化
     *
     * @param gaiInitConfigJson 侧边栏初始化配置（JSON）
     * @param rootPageId        侧边栏root页面id
     */
    @Override
    public void sideBarInit(String rootPageId, String gaiInitConfigJson) {
        logger.info("Gai微服务调用 sideBarInit : gaiInitConfigJson: {},rootPageId: {}", gaiInitConfigJson, rootPageId);
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        // An empty config is rejected only after the session checks, so a bad page id still
        // reports its own error first.
        if (StringUtils.isEmpty(gaiInitConfigJson)) {
            throw new KDBizException(Errors.M_SERVICE_ERROR);
        }
        // The request context cached for the chat session is restored before any process lookup or
        // start below.
        FlowCacheData.restoreRequestContext(rootPageIdContext.getChatSessionId());
        GaiInitConfig gaiInitConfig = JSON.parseObject(gaiInitConfigJson, GaiInitConfig.class);
        // A start process number takes precedence, and the id is read only when no number is
        // given. A non-numeric id makes Long.parseLong throw NumberFormatException. If neither is
        // present, nothing starts and only the config is pushed.
        String startProcessNumber = gaiInitConfig.getStartProcessNumber();
        if (!StringUtils.isEmpty(startProcessNumber)) {
            startProcess(startProcessNumber, rootPageId, gaiInitConfig.getStartParams(), gaiInitConfig.getUserInput());
        } else {
            String startProcessId = gaiInitConfig.getStartProcessId();
            if (!StringUtils.isEmpty(startProcessId)) {
                startProcess(Long.parseLong(startProcessId), rootPageId, gaiInitConfig.getStartParams(), gaiInitConfig.getUserInput());
            }
        }

        // The selected process number is resolved to its id and written into selectedProcessId,
        // which the pushed config then carries; an unknown number leaves the field unchanged.
        String selectProcessNumber = gaiInitConfig.getSelectedProcessNumber();
        if (!StringUtils.isEmpty(selectProcessNumber)) {
            kd.ai.gai.core.domain.dto.Process process = ProcessService.getProcessByNumber(selectProcessNumber);
            if (process != null) {
                gaiInitConfig.setSelectedProcessId(process.getId() + "");
            }
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        // The agreement flag is always overwritten from the user's stored state, whatever the
        // incoming JSON held.
        gaiInitConfig.setUserAgree(GptPrivacyHelper.isUserAgree(context.getUserId()));
        logger.info("user2 {} GAIAGTREE:{}", context.getUserId(), GptPrivacyHelper.isUserAgree(context.getUserId()));
        PushMsgService.pushChangeConfig(context, gaiInitConfig);
    }

    /**
     * Starts a process by its number. The root page and session are validated here and throw to
     * the caller, and the start itself is handed to ThreadUtils.execute with the Context resolved
     * on the calling thread.
     */
    private void startProcess(String processNumber, String rootPageId, Map<String, String> paramMap, String userInput) {
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        ThreadUtils.execute(() ->
                GaiUtils.startProcess(processNumber, context, paramMap, userInput)
        );
    }


    /**
     * Same checks and hand-off as the number-based variant, but the process is identified by its
     * numeric id.
     */
    private void startProcess(long processId, String rootPageId, Map<String, String> paramMap, String userInput) {
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        ThreadUtils.execute(() ->
                GaiUtils.startProcess(processId, context, paramMap, userInput)
        );
    }

    @Override
    public String getAssistants(String json) {
        // Builds one map per assistant in the order GaiCosmicAppService returns them. Skills are
        // looked up using the list GaiLicenseUtils.getUserBLG returns for the current user.
        List<Assistant> assistantList = GaiCosmicAppService.getAssistants();
        List<Map<String,Object>> assMap = new ArrayList<>(10);

        long userId = RequestContext.get().getCurrUserId();
        List<String> blgs = GaiLicenseUtils.getUserBLG(userId);

        for (Assistant assistant : assistantList) {
            Map<String,Object> item = new HashMap<>();
            // Assistant id 10000 is reported with type "web", and every other id is reported as
            // "app".
            item.put("type", assistant.getId() == 10000L ? "web" : "app");
            item.put("id", assistant.getId());
            item.put("name", assistant.getName());
            item.put("picture", assistant.getPicture());
            item.put("introduce", assistant.getIntroduce());
            item.put("openingSpeech", assistant.getOpeningSpeech());
            item.put("persona",assistant.getPersona());
            item.put("IsAllStaffAssistant",assistant.getAllStaff());

            List<Skill> skillList = SkillService.getList(assistant.getId(), null, blgs);

            // Only the first skill supplies the description and suggested questions. An assistant
            // with no skills gets neither the desc key nor the suggestedask keys.
            if (skillList != null && !skillList.isEmpty()) {
                Skill skill = skillList.get(0);
                fillSkillSuggestedAsk(item, skill);
                item.put("desc", skill.getServiceDes());
            }

            assMap.add(item);
        }

        return GaiMServiceUtils.buildOKRs(assMap, "获取成功");
    }

    /**
     * Adds two views of the skill's suggested asks: suggestedask holds only the question names,
     * and suggestedaskList holds each question with its attachments. A null or empty list adds
     * neither key.
     */
    private void fillSkillSuggestedAsk(Map<String, Object> item, Skill skill) {
        List<SuggestedAskData> suggestedAskDataList = skill.getSuggestedAsks();
        if (suggestedAskDataList != null && !suggestedAskDataList.isEmpty()) {
            List<String> suggestedStringArr= suggestedAskDataList.stream().map(SuggestedAskData::getName).collect(Collectors.toList());
            item.put("suggestedask", suggestedStringArr);
            JSONArray suggestedaskJa=new JSONArray();
            for (SuggestedAskData suggestedAskData : suggestedAskDataList) {
                JSONObject suggestedaskJo=new JSONObject();
                List<Attachment> attachmentList=new ArrayList<>();
                // fileIds is a comma-separated list, and commons-lang split drops empty tokens, so
                // "a,,b" yields [a, b]. A question without file ids gets an empty attachment list
                // rather than null.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(suggestedAskData.getFileIds())){
                    List<String> fileIdList= Arrays.asList(org.apache.commons.lang3.StringUtils.split(suggestedAskData.getFileIds(),","));
                    attachmentList= FileService.queryAttachmentList(fileIdList);
                }
                suggestedaskJo.put("question",suggestedAskData.getName());
                suggestedaskJo.put("attachmentList",attachmentList);
                suggestedaskJa.add(suggestedaskJo);
            }
            item.put("suggestedaskList", suggestedaskJa);
        }
    }

    @Override
    public String newSession(String json) {
        // Exceptions from parsing or from the service are not caught here and reach the caller,
        // unlike in chat below.
        NewSessionParams newSessionParams = JSON.parseObject(json, NewSessionParams.class);
        Map<String, Object> rs = GaiCosmicAppService.newSession(newSessionParams);
        return GaiMServiceUtils.buildOKRs(rs, "获取成功");
    }

    @Override
    public String chat(String json) {
        ChatParams chatParams = JSON.parseObject(json, ChatParams.class);
        // A KDBizException becomes an error response carrying its own error code and message, and
        // any other exception becomes the generic code "-202". Both cases are logged with the
        // stack trace.
        try {
            Map<String, Object> rs = GaiCosmicAppService.chat(chatParams);
            return GaiMServiceUtils.buildOKRs(rs, "获取成功");
        } catch (KDBizException e) {
            logger.error(e.getMessage(), e);
            ErrorCode errorCode = e.getErrorCode();
            return GaiMServiceUtils.buildErrRs(errorCode.getCode(),errorCode.getMessage());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return GaiMServiceUtils.buildErrRs("-202", "获取异常");
        }

    }

    @Override
    public void feedBack(String json) {
        // Returns nothing, so the caller learns only whether an exception was thrown.
        FeedParams feedParams = JSON.parseObject(json, FeedParams.class);
        GaiCosmicAppService.feedBack(feedParams);
    }

    @Override
    public String stopChat(String json) {
        StopParams stopParams = JSON.parseObject(json, StopParams.class);
        // The service's string result is wrapped as the data of an OK response; exceptions are not
        // caught.
        String rs = GaiCosmicAppService.stopChat(stopParams);
        return GaiMServiceUtils.buildOKRs(rs, "获取成功");
    }

}
