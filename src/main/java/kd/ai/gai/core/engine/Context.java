/*
 * Per-session state for a chat: the session id, the environment, the user and tenant taken from
 * the current request, the assistant, page, client type and skills, and the earlier turns. The
 * create overloads chain into the seven-argument one, which fills every field. FlowCacheData
 * stores the result by session id and can later copy its user and tenant back into a request.
 * HandlerFactory sends the turns as history and calls addTurn after each answer.
 */
package kd.ai.gai.core.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.domain.dto.Assistant;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.bos.context.RequestContext;
import kd.bos.id.ID;

public class Context {
    private String chatSessionId;
    private SLIDEENV env;
    private long userId;
    private String tenantId;
    private Assistant assistant;
    private String rootPageId;
    private String clientType;
    private List<Skill> skillList;
    private Skill currentSkill;
    private String callbackUrl;
    /**
     * Starts empty; each entry is a map with a "role" of user or assistant and its "content", and
     * each addTurn call adds two entries.
     */
    private List<Map<String, String>> turns = new ArrayList<>();

    /**
     * Passes assistantId 0, no client type and no skills, so the given assistant is kept as it is
     * and a fresh session id is generated.
     */
    public static Context create(SLIDEENV env, Assistant assistant, String rootPageId) {
        return create(env, 0L, assistant, rootPageId, null, null);
    }

    public static Context create(SLIDEENV env, long assistantId, Assistant assistant, String rootPageId, String clientType, List<Skill> skillList) {
        // ID.genLongId gives each context a new session id, stored as a decimal string.
        return create(env, String.valueOf(ID.genLongId()), assistant, assistantId, rootPageId, clientType, skillList);
    }

    public static Context create(SLIDEENV env, String chatSessionId, Assistant assistant, long assistantId, String rootPageId, String clientType, List<Skill> skillList) {
        Context context = new Context();
        context.chatSessionId = chatSessionId;
        context.env = env;
        // The user and tenant are copied from the calling thread's request at creation time, not
        // read again later.
        RequestContext rc = RequestContext.get();
        context.userId = rc.getCurrUserId();
        context.tenantId = rc.getTenantId();
        // With no assistant but a non-zero id, a stub carrying only that id is stored; with
        // neither, the assistant stays null.
        if (assistant == null && assistantId != 0L) {
            assistant = new Assistant();
            assistant.setId(assistantId);
        }
        context.assistant = assistant;
        context.rootPageId = rootPageId;
        context.clientType = clientType;
        context.skillList = skillList;
        return context;
    }

    /** No env or setting skips the licence check. */
    public static boolean needCheckLicense(Context context) {
        return true;
    }

    public synchronized void addTurn(String userInput, String answer) {
        // Builds a new list and swaps it in, so a list handed out earlier by getTurns is never
        // changed by this call.
        List<Map<String, String>> list = new ArrayList<>(turns);
        // Map.of rejects null values, so a missing input or answer is stored as an empty string.
        list.add(Map.of("role", "user", "content", Objects.toString(userInput, "")));
        list.add(Map.of("role", "assistant", "content", Objects.toString(answer, "")));
        turns = list;
    }

    public String getChatSessionId() { return chatSessionId; }
    public void setChatSessionId(String chatSessionId) { this.chatSessionId = chatSessionId; }
    public SLIDEENV getEnv() { return env; }
    public void setEnv(SLIDEENV env) { this.env = env; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public Assistant getAssistant() { return assistant; }
    public String getRootPageId() { return rootPageId; }
    public String getClientType() { return clientType; }
    public List<Skill> getSkillList() { return skillList; }
    public void setSkillList(List<Skill> skillList) { this.skillList = skillList; }
    public Skill getCurrentSkill() { return currentSkill; }
    public void setCurrentSkill(Skill currentSkill) { this.currentSkill = currentSkill; }
    public String getCallbackUrl() { return callbackUrl; }
    public void setCallbackUrl(String callbackUrl) { this.callbackUrl = callbackUrl; }
    public synchronized List<Map<String, String>> getTurns() { return turns; }
    public synchronized void setTurns(List<Map<String, String>> turns) { this.turns = turns; }
}
