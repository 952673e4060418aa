/*
 * Bean for one trace event: the chat session id and numeric session key it belongs to, and the
 * event's name, type, text content and time. MonitorServiceHelper saves it by copying each
 * property onto a column with the same name in lower case, e.g. eventTime goes to eventtime.
 */
package kd.ai.gai.core.trace.entity;

import java.util.Date;

/** JSON 键为 snake_case */
public class EventLog {

    private String chatSessionId;
    private long sessionId;
    private String eventName;
    private String eventType;
    private String content;
    private Date eventTime;

    public String getChatSessionId() { return chatSessionId; }
    public void setChatSessionId(String chatSessionId) { this.chatSessionId = chatSessionId; }
    public long getSessionId() { return sessionId; }
    public void setSessionId(long sessionId) { this.sessionId = sessionId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Date getEventTime() { return eventTime; }
    public void setEventTime(Date eventTime) { this.eventTime = eventTime; }
}
