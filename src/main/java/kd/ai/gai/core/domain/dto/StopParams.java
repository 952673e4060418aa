/*
 * Holds only the session id string for a stop request.
 */
package kd.ai.gai.core.domain.dto;

public class StopParams {
    private String sessionId;

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
}
