/*
 * Immutable pair of a numeric id and a chat session id, both set once in the constructor and only
 * read through getters.
 */
package kd.ai.gai.core.trace.entity;

public class StepLogResult {

    private final long id;
    private final String chatSessionId;

    public StepLogResult(long id, String chatSessionId) {
        this.id = id;
        this.chatSessionId = chatSessionId;
    }

    public long getId() { return id; }
    public String getChatSessionId() { return chatSessionId; }
}
