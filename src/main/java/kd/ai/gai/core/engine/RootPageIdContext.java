package kd.ai.gai.core.engine;

public class RootPageIdContext {
    private final String rootPageId;
    private final String chatSessionId;

    public RootPageIdContext(String rootPageId, String chatSessionId) {
        this.rootPageId = rootPageId;
        this.chatSessionId = chatSessionId;
    }

    public String getRootPageId() { return rootPageId; }
    public String getChatSessionId() { return chatSessionId; }
}
