package kd.ai.gai.core.domain.dto.agent;

/** id: chatSessionId; sessionId: 会话行 id */
public class ChatSessionDTO {
    private String id;
    private String sessionId;

    public ChatSessionDTO(String id, String sessionId) {
        this.id = id;
        this.sessionId = sessionId;
    }

    public String getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }
}
