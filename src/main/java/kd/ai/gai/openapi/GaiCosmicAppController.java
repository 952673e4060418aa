/*
 * Exposes the assistant endpoints of the open API: listing assistants, opening a session,
 * chatting, stopping a chat and posting feedback. Listing builds one map per assistant from
 * GaiCosmicAppService. Each map is enriched with the first skill that SkillService returns for the
 * current user's license groups. fillSkillSuggestedAsk then adds that skill's example questions in
 * a plain-string form and in a form with attached files. The other endpoints pass their request
 * bodies straight to GaiCosmicAppService. Every endpoint except feedback records its elapsed
 * milliseconds through APIDetailService.insert, tagged with its own code and, where there is one,
 * the session id.
 */
package kd.ai.gai.openapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.gai.core.domain.dto.Assistant;
import kd.ai.gai.core.domain.dto.ChatParams;
import kd.ai.gai.core.domain.dto.FeedParams;
import kd.ai.gai.core.domain.dto.NewSessionParams;
import kd.ai.gai.core.domain.dto.StopParams;
import kd.ai.gai.core.domain.vo.Attachment;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.domain.vo.SuggestedAskData;
import kd.ai.gai.core.service.APIDetailService;
import kd.ai.gai.core.service.GaiCosmicAppService;
import kd.ai.gai.core.service.SkillService;
import kd.ai.gai.core.service.agent.FileService;
import kd.ai.gai.core.util.GaiLicenseUtils;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiHeader;
import kd.bos.openapi.common.custom.annotation.ApiHeaders;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;

import org.apache.commons.lang3.StringUtils;

/**
 * @description:苍穹AI助手调用APIController
 */
@ApiController(value = "gai", desc = "获取助手列表")
@ApiHeaders({
        // Declared for every endpoint here; newSession reads it when the request body carries no
        // clientType of its own.
        @ApiHeader(name = "clientType", desc = "请求来源", example = "COSMIC_APP"),
})
@ApiMapping("")
public class GaiCosmicAppController implements Serializable {
    private Log log = LogFactory.getLog(GaiCosmicAppController.class);

    // Returns one map per assistant, in the order the service returns them. The map keys are the
    // response format, so renaming a key changes the API. An empty assistant list gives an empty
    // success result.
    @ApiPostMapping("/assistants")
    @SuppressWarnings("unchecked")
    public CustomApiResult<List<Map<String, Object>>> getAssistants() {
        long startTime = System.currentTimeMillis();
        List<Assistant> assistantList = GaiCosmicAppService.getAssistants();
        List<Map<String, Object>> assMap = new ArrayList<>(10);
        long userId = RequestContext.get().getCurrUserId();
        // The user's license groups filter the skills SkillService returns, so the same assistant
        // can show different descriptions and example questions to different users.
        List<String> blgs = GaiLicenseUtils.getUserBLG(userId);
        for (Assistant assistant : assistantList) {
            Map<String, Object> item = new HashMap<>();
            // Id 10000 is reported as type web and every other assistant as app; nothing else
            // decides this value.
            item.put("type", assistant.getId() == 10000L ? "web" : "app");
            item.put("id", assistant.getId());
            item.put("name", assistant.getName());
            item.put("number", assistant.getNumber());
            item.put("picture", assistant.getPicture());
            item.put("introduce", assistant.getIntroduce());
            item.put("openingSpeech", assistant.getOpeningSpeech());
            item.put("persona", assistant.getPersona());
            item.put("IsAllStaffAssistant", assistant.getAllStaff());
            // Only the first skill is used. When the filtered list is empty, the item has no desc,
            // suggestedask or suggestedaskList key at all, rather than empty values.
            List<Skill> skillList = SkillService.getList(assistant.getId(), null, blgs);
            if (!skillList.isEmpty()) {
                Skill skill = skillList.get(0);
                this.fillSkillSuggestedAsk(item, skill);
                item.put("desc", skill.getServiceDes());
            }

            assMap.add(item);
        }
        // Timing is taken after the loop, so it includes every per-assistant skill and attachment
        // lookup. Status "0" is recorded with no session id.
        APIDetailService.insert("012", System.currentTimeMillis() - startTime, "0", "");
        return CustomApiResult.success(assMap);
    }

    // Adds two parallel forms of the skill's example questions to item. suggestedask is a list of
    // question names. suggestedaskList holds one JSON object per question, with its question text
    // and attachment list. A null or empty example list adds neither key.
    private void fillSkillSuggestedAsk(Map<String, Object> item, Skill skill) {
        List<SuggestedAskData> suggestedAskDataList = skill.getSuggestedAsks();
        if (suggestedAskDataList == null || suggestedAskDataList.isEmpty()) {
            return;
        }
        // 旧版示例问题
        List<String> suggestedStringArr = suggestedAskDataList.stream().map(SuggestedAskData::getName).collect(Collectors.toList());
        item.put("suggestedask", suggestedStringArr);
        // 新版示例问题
        JSONArray suggestedaskJa = new JSONArray();
        for (SuggestedAskData suggestedAskData : suggestedAskDataList) {
            JSONObject suggestedaskJo = new JSONObject();
            List<Attachment> attachmentList = new ArrayList<>();
            // fileIds is a comma-separated string: "11,22" becomes ["11","22"] and is resolved in
            // one FileService query. StringUtils.split drops empty tokens, so "11,,22" also yields
            // two ids. Questions without file ids keep the empty list, never null.
            if (StringUtils.isNotEmpty(suggestedAskData.getFileIds())) {
                List<String> fileIdList = Arrays.asList(StringUtils.split(suggestedAskData.getFileIds(), ","));
                attachmentList = FileService.queryAttachmentList(fileIdList);
            }
            suggestedaskJo.put("question", suggestedAskData.getName());
            suggestedaskJo.put("attachmentList", attachmentList);
            suggestedaskJa.add(suggestedaskJo);
        }
        item.put("suggestedaskList", suggestedaskJa);
    }

    @ApiPostMapping("/newsession")
    public CustomApiResult<Map<String, Object>> newSession(@ApiRequestBody("新会话参数") NewSessionParams newSessionParams) {
        long startTime = System.currentTimeMillis();
        // The body value wins when it is present. When it is null or empty, the clientType request
        // header is used instead, and "cosmicPC" when that header is absent too.
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(newSessionParams.getClientType())) {
            Map<String, String> reqHeader = ServiceApiContext.getRequest().getRequestHeaders();
            String clientType = reqHeader.getOrDefault("clientType", "cosmicPC");
            newSessionParams.setClientType(clientType);
        }
        Map<String, Object> rs = GaiCosmicAppService.newSession(newSessionParams);
        // The sessionId entry of the service result is read only after the session has been
        // created and is logged together with the timing.
        APIDetailService.insert("013", System.currentTimeMillis() - startTime, "0", rs.get("sessionId").toString());
        return CustomApiResult.success(rs);
    }

    // Passes straight through and, unlike the other endpoints in this class, records no timing.
    @ApiPostMapping("/feedback")
    public CustomApiResult<String> feedback(@ApiRequestBody("会话参数") FeedParams feedParams) {
        return CustomApiResult.success(GaiCosmicAppService.feedBack(feedParams));
    }

    @ApiPostMapping("/chat")
    public CustomApiResult<Map<String, Object>> chat(@ApiRequestBody("会话参数") ChatParams chatParams) {
        long startTime = System.currentTimeMillis();
        Map<String, Object> rs = GaiCosmicAppService.chat(chatParams);
        // Timing is logged against the session id taken from the request, not from the chat
        // result.
        APIDetailService.insert("014", System.currentTimeMillis() - startTime, "0", chatParams.getSessionId());
        return CustomApiResult.success(rs);
    }

    @ApiPostMapping("/chat/stop")
    public CustomApiResult<String> stopChat(@ApiRequestBody("停止会话") StopParams stopParams) {
        long startTime = System.currentTimeMillis();
        // The service's string result is wrapped unchanged in the success result.
        String rs = GaiCosmicAppService.stopChat(stopParams);
        APIDetailService.insert("015", System.currentTimeMillis() - startTime, "0", stopParams.getSessionId());
        return CustomApiResult.success(rs);
    }

}
