/*
 * Request body for sending one chat message: the session id plus a nested Message carrying the
 * query text and an optional skill id.
 */
package kd.ai.gai.core.domain.dto;

public class ChatParams {
    private String sessionId;
    private Message message;

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public Message getMessage() { return message; }
    public void setMessage(Message message) { this.message = message; }

    /**
     * Static nested class, so it can be built without an enclosing ChatParams instance.
     */
    public static class Message {
        private String query;
        // 为空时由助手的模型回答
        private String skillId;

        public String getQuery() { return query; }
        public void setQuery(String query) { this.query = query; }
        public String getSkillId() { return skillId; }
        public void setSkillId(String skillId) { this.skillId = skillId; }
    }
}
