package kd.ai.gai.core.trace.entity;

/**
 * 保存Event日志的结果：日志行 id 与所属 chatSessionId（未传时为生成的）
 */
public class EventLogResult {

    private final long id;
    private final String chatSessionId;

    public EventLogResult(long id, String chatSessionId) {
        this.id = id;
        this.chatSessionId = chatSessionId;
    }

    public long getId() {
        return id;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }
}
