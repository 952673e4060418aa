package kd.ai.gai.core.domain.dto.agent;

import java.util.Date;

/** sessionId: 会话行 id */
public class ChatMessageDTO {
    private String messageId;
    private String sessionId;
    private long type;
    private String content;
    private Date createTime;

    public ChatMessageDTO(String messageId, String sessionId, long type, String content, Date createTime) {
        this.messageId = messageId;
        this.sessionId = sessionId;
        this.type = type;
        this.content = content;
        this.createTime = createTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
