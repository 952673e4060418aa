/*
 * Immutable record pairing run and message ids with content, a run status and an error string; the
 * get-prefixed methods mirror the record accessors.
 */
package kd.ai.gai.core.domain.dto.agent;

public record ApiChatMessageDTO(String runId, String messageId, String content, String runStatus, String error) {
    public String getRunId() { return runId; }
    public String getMessageId() { return messageId; }
    public String getContent() { return content; }
    public String getRunStatus() { return runStatus; }
    public String getError() { return error; }
}
