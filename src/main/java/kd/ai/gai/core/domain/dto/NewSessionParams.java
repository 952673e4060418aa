/*
 * Parameters for opening a session: the assistant id, a client type string and a root page id.
 */
package kd.ai.gai.core.domain.dto;

/** rootPageId 只在侧边栏页面给出 */
public class NewSessionParams {
    /**
     * Primitive long, so an absent assistant id reads as 0.
     */
    private long assistantId;
    private String clientType;
    private String rootPageId;

    public long getAssistantId() { return assistantId; }
    public void setAssistantId(long assistantId) { this.assistantId = assistantId; }
    public String getClientType() { return clientType; }
    public void setClientType(String clientType) { this.clientType = clientType; }
    public String getRootPageId() { return rootPageId; }
    public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
}
