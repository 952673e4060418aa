package kd.ai.gai.core.domain.dto.agent;

/** id: chatSessionId; sessionId: 会话行 id */
public record ChatSessionDTO(String id, String sessionId) {
    /**
     * Two different ids: id is the chatSessionId and sessionId is the session row id. Do not swap
     * them.
     */
    public String getId() { return id; }
    public String getSessionId() { return sessionId; }
}
