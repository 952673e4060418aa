package kd.ai.gai.core.domain.dto.agent;

/** sessionId: chatSessionId */
public class Run {
    private long runId;
    private String sessionId;
    private String runStatus;

    public Run(long runId, String sessionId, String runStatus) {
        this.runId = runId;
        this.sessionId = sessionId;
        this.runStatus = runStatus;
    }

    public long getRunId() {
        return runId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRunStatus() {
        return runStatus;
    }
}
