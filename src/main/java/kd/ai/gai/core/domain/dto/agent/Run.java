/*
 * Immutable record of a run: a long run id, the session id as a string and a status string.
 */
package kd.ai.gai.core.domain.dto.agent;

/** sessionId: chatSessionId */
public record Run(long runId, String sessionId, String runStatus) {
    public long getRunId() { return runId; }
    public String getSessionId() { return sessionId; }
    public String getRunStatus() { return runStatus; }
}
