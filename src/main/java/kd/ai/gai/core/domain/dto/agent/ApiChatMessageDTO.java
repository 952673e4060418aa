package kd.ai.gai.core.domain.dto.agent;

public class ApiChatMessageDTO {
    private String runId;
    private String messageId;
    private String content;
    private String runStatus;
    private String error;

    public ApiChatMessageDTO(String runId, String messageId, String content, String runStatus, String error) {
        this.runId = runId;
        this.messageId = messageId;
        this.content = content;
        this.runStatus = runStatus;
        this.error = error;
    }

    public String getRunId() {
        return runId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public String getError() {
        return error;
    }
}
