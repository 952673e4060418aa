/*
 * Immutable record of one chat message: its ids, a numeric type, the content and the creation
 * time.
 */
package kd.ai.gai.core.domain.dto.agent;

import java.util.Date;

/** sessionId: 会话行 id */
public record ChatMessageDTO(String messageId, String sessionId, long type, String content, Date createTime) {
    public String getMessageId() { return messageId; }
    public String getSessionId() { return sessionId; }
    public long getType() { return type; }
    public String getContent() { return content; }
    /**
     * Returns the same mutable Date instance the record holds, so a caller that changes it changes
     * the record's value.
     */
    public Date getCreateTime() { return createTime; }
}
