/*
 * Abstract base for tool calls: which tool to run, its JSON parameters, and the chat session and
 * run it belongs to.
 */
package kd.ai.gai.core.domain.dto.agent;

import com.alibaba.fastjson.JSONObject;

public abstract class ToolRequest {
    /**
     * Boxed ids, so null marks an unset tool or run rather than 0.
     */
    private Long toolId;
    private JSONObject toolParams;
    private String chatSessionId;
    private Long runId;

    public Long getToolId() { return toolId; }
    public void setToolId(Long toolId) { this.toolId = toolId; }
    public JSONObject getToolParams() { return toolParams; }
    public void setToolParams(JSONObject toolParams) { this.toolParams = toolParams; }
    public String getChatSessionId() { return chatSessionId; }
    public void setChatSessionId(String chatSessionId) { this.chatSessionId = chatSessionId; }
    public Long getRunId() { return runId; }
    public void setRunId(Long runId) { this.runId = runId; }
}
