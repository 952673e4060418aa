/*
 * Value FlowCacheData returns for a root page: the chat session id opened on that page.
 */
package kd.ai.gai.core.engine;

public class RootPageIdContext {
    private final String chatSessionId;

    public RootPageIdContext(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getChatSessionId() { return chatSessionId; }
}
